/*
 * Drives the home screen under Robolectric against the shared stub server. Each test resets the
 * server and signs a user in by writing the token, logged-in flag, id and name into the app's
 * singletons. It then builds AppHomeActivity and idles the main looper so posted startup work has
 * run before asserting. The tests check which screen startup opens, that tips appear once per
 * user, the two-press back exit, the tab bar and the tab kept across recreate. They also check
 * EventBusManager events that open a browser page, refetch the user and restart the home. Server
 * replies arrive off the main thread, so those checks poll with await.
 */
package com.galnerex.wise;

import static com.galnerex.wise.AppTests.await;
import static com.galnerex.wise.AppTests.idle;
import static com.galnerex.wise.AppTests.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnerex.caidou.ui.AppHomeActivity;
import com.galnerex.caidou.ui.GuideActivity;
import com.galnerex.caidou.ui.HomeActivity;
import com.galnerex.core.config.AppConfig;
import com.galnerex.core.data.UserInfoStore;
import com.galnerex.core.data.VipPrefs;
import com.galnerex.my.ui.setting.SettingNameActivity;
import com.galnerex.stub.StubServer;
import com.galnerex.task.ui.TaskFragment;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.h5.ui.BrowserActivity;
import com.ixnevel.mockexam.ui.mockexam.MockExamFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The home's start and its rules, and the home events. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The stub's store is a JSON tree that tests edit to shape later replies, and requests(path)
     * returns the calls it received on that path.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.get();
        // Reset before every test so store edits and recorded requests from an earlier test cannot
        // affect this one.
        server.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes every piece of sign-in state the home reads at startup; passing an empty trueName
     * gives the user without a name.
     */
    private void logIn(String userId, String trueName) {
        AppConfig.getInstance().setAccessToken("token-" + userId);
        VipPrefs.getInstance(app).setLoggedIn(true);
        UserInfoStore.getInstance().setUserId(userId);
        UserInfoStore.getInstance().setTrueName(trueName);
    }

    private AppHomeActivity startHome() {
        // setup() runs the activity through create, start and resume; idle() then runs whatever
        // startup posted to the main looper, so dialogs and started screens are in place.
        AppHomeActivity home = Robolectric.buildActivity(AppHomeActivity.class).setup().get();
        idle();
        return home;
    }

    @Test
    public void homeShowsTheTabsAndTipsOncePerUserPerDay() {
        logIn("1001", "李明");
        AppHomeActivity home = startHome();
        assertFalse(home.isFinishing());
        // No other screen was started, so a signed-in user with a name stays on the home.
        assertNull(nextStarted());
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof TaskFragment);
        // The count after the first start is the baseline: starting again as 1001 must add
        // nothing, while switching to 1002 must add exactly one dialog.
        int tips = ShadowDialog.getShownDialogs().size();
        assertTrue(tips > 0);
        // The visit record is text holding the user id in quotes, which is how this user's visit
        // is recognized on the next start.
        assertTrue(VipPrefs.getInstance(app).getDailyVisitRecord().contains("\"1001\""));
        // This tab launches the work record screen instead of switching fragments.
        home.findViewById(R.id.id_tab_page_open).performClick();
        assertEquals("com.galnerex.task.ui.ui.XSWorkRecordActivity", nextStarted());

        startHome();
        assertEquals(tips, ShadowDialog.getShownDialogs().size());
        logIn("1002", "张华");
        startHome();
        assertEquals(tips + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void startupSendsALoggedOutUserToTheGuideAndANamelessUserToSetTheName() {
        // With no sign-in state at all, startup opens the guide and finishes the home.
        AppHomeActivity home = startHome();
        assertEquals(GuideActivity.class.getName(), nextStarted());
        assertTrue(home.isFinishing());

        // Signed in but with an empty name, the home sends the user to set a name and tags the
        // intent with FromActivity = AppHomeActivity.
        logIn("1002", "");
        startHome();
        Intent next = AppTests.nextIntent();
        assertEquals(SettingNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AppHomeActivity", next.getStringExtra("FromActivity"));
    }

    @Test
    public void backTwiceExits() {
        logIn("1001", "李明");
        AppHomeActivity home = startHome();
        // The first back press only shows the hint toast and keeps the home open; the second press
        // finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void reclickingTheLastTabPostsTwoAndTheTabIsKeptAcrossRestore() {
        logIn("1001", "李明");
        ActivityController<AppHomeActivity> controller = Robolectric.buildActivity(AppHomeActivity.class).setup();
        idle();
        List<Integer> events = new ArrayList<>();
        // Collects each posted event's type. It is unregistered right after the click, so events
        // from later steps don't land in the list.
        EventBusManager.SubscriberListener listener = event -> events.add(event.eventType);
        EventBusManager.getInstance().register(listener);
        ViewGroup bar = controller.get().findViewById(R.id.ui_tab_bar);
        // Clicking the bar's fifth child posts exactly one event, of type 2.
        bar.getChildAt(4).performClick();
        idle();
        EventBusManager.getInstance().unRegister(listener);
        assertEquals(Collections.singletonList(2), events);

        // The third tab is chosen before recreate, which rebuilds the activity from its saved
        // state.
        bar.getChildAt(2).performClick();
        controller.recreate();
        idle();
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        // After restore all five fragments exist again, and only MockExamFragment, the third tab's
        // page, is left visible.
        assertEquals(5, fragments.size());
        for (Fragment fragment : fragments) {
            assertEquals(fragment instanceof MockExamFragment, !fragment.isHidden());
        }
    }

    @Test
    public void homeEventsOpenPagesReloadAndRefetchTheUser() throws Exception {
        logIn("1001", "李明");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The stored versionCode is raised to 2 so the update check finds a newer version than the
        // one the app reports, which is 1.
        server.store.getAsJsonObject("app").addProperty("versionCode", 2);
        ActivityController<AppHomeActivity> controller = Robolectric.buildActivity(AppHomeActivity.class).setup();
        AppHomeActivity home = controller.get();
        // The update reply comes from another thread, so the dialog title is polled.
        await(() -> dialogTitle().startsWith("发现新版本"));
        assertEquals("1", server.requests("/app/checkUpdate").get(0).param("versionCode"));

        // Event 50103 carries a path; the home opens the browser on server URL + path with the
        // signed-in token appended as access-token.
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50103, "h5/notice/7"));
        idle();
        Intent browser = AppTests.nextIntent();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        String url = AppConfig.getInstance().getServerUrl() + "h5/notice/7?access-token=token-1001";
        assertEquals(url, browser.getStringExtra("URL"));
        ActivityController<BrowserActivity> page = Robolectric.buildActivity(BrowserActivity.class, browser).setup();
        // The page's WebView is the first child of the content view, and it must have loaded
        // exactly the URL from the intent.
        WebView webView = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        page.pause().stop().destroy();

        // The first stored user is renamed, and event 50107 makes the app fetch the user again;
        // the new name reaches UserInfoStore only after the reply arrives.
        JsonObject user = server.store.getAsJsonArray("users").get(0).getAsJsonObject();
        user.addProperty("truename", "李小明");
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50107));
        await(() -> "李小明".equals(UserInfoStore.getInstance().getTrueName()));

        // The static flag is read on resume, so a pause and resume is enough to show the exchange
        // dialog.
        HomeActivity.sExchangeSuccess = true;
        controller.pause().resume();
        assertEquals("恭喜您兑换成功", dialogTitle());

        // Event 50104 starts a fresh AppHomeActivity and finishes the current one.
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50104, ""));
        idle();
        assertEquals(AppHomeActivity.class.getName(), nextStarted());
        assertTrue(home.isFinishing());
    }

    /**
     * Returns the latest dialog's title, looked up by the appcompat alert title id. It gives an
     * empty string when there is no dialog or no title view, so await can call startsWith without
     * null checks.
     */
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title == null ? "" : title.getText().toString();
    }
}
