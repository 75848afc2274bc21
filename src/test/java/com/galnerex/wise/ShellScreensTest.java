/*
 * Drives the app's entry screens in Robolectric against the shared test server, which is reset
 * before each test: the three-page guide, the login screen, the web login with its JavaScript
 * bridge, the true-name setting and the operation page. Each test builds its activity with
 * Robolectric and acts on views by id or through the object the activity registered on its
 * WebView. It then checks toasts, the activity that AppTests.nextStarted reports as started next,
 * whether the screen is finishing, and what reached the server or the user stores. Asynchronous
 * work is waited for with AppTests.await on a condition or run to completion with AppTests.idle.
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

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galnerex.caidou.ui.AppHomeActivity;
import com.galnerex.caidou.ui.GuideActivity;
import com.galnerex.caidou.ui.LoginActivity;
import com.galnerex.caidou.ui.OperationTransActivity;
import com.galnerex.caidou.ui.WebLoginActivity;
import com.galnerex.core.data.UserInfoStore;
import com.galnerex.core.data.VipPrefs;
import com.galnerex.my.ui.setting.SettingNameActivity;
import com.galnerex.stub.StubServer;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.utils.XSSpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Guide, login, web login, true name, operation page. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {
    /**
     * Set in setUp, so each test starts from a freshly reset server with its default data.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        // Resetting before each test clears requests and store changes left by earlier tests;
        // assertions such as the empty /user/info list after a failed web login depend on this.
        server.reset();
    }

    @Test
    public void guideShowsThreePagesAndGoesOnToLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.id_guide_pager);
        View enter = guide.findViewById(R.id.id_guide_enter);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());

        // Jumps to the last of the three pages (index 2) without animation. The enter button is
        // hidden on the first page and must show here.
        pager.setCurrentItem(2, false);
        // The pager only keeps a window of pages as child views, so titles are gathered from
        // whichever children exist and checked by containment rather than by position.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.id_guide_txt_title)).getText().toString());
        }
        assertTrue(titles.toString(), titles.contains("模考真题练"));
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        // The guide must also finish, so going back from the login screen does not return to it.
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void loginShowsOnlyTheSchoolButtonWhichOpensWebLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView button = login.findViewById(com.galnerex.login.R.id.id_bt_login_text);
        // The account list stays hidden, so the single school button is the only way to log in.
        assertEquals(View.GONE, login.findViewById(com.galnerex.login.R.id.id_login_lv_content).getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("示例教育登录", button.getText().toString());

        button.performClick();
        assertEquals(WebLoginActivity.class.getName(), nextStarted());
        assertTrue(login.isFinishing());
    }

    @Test
    public void webLoginStoresTheUserOfTheTokenAndOpensTheHome() throws Exception {
        WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        // The WebView is the first child of the container rather than a view with its own id, so
        // it is reached by position.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(com.galnerex.login.R.id.ll_web_container)).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the scheme and the path are checked; the host comes from the configured server
        // address.
        assertTrue(url.startsWith("https://") && url.endsWith("/account/partner/login"));

        // Calls the bridge method the way the page's script would, with a JSON body that holds
        // only a token.
        bridge(webView).CallbackWithLoginData("{\"token\":\"token-1001\"}");
        // The user-info request runs asynchronously. The activity finishing marks that the
        // response was handled, and only then are the token sent as access-token and the stored
        // user fields checked.
        await(web::isFinishing);
        assertEquals("token-1001", server.requests("/user/info").get(0).param("access-token"));
        assertEquals("1001", UserInfoStore.getInstance().getUserId());
        assertEquals("李明", UserInfoStore.getInstance().getTrueName());
        assertTrue(VipPrefs.getInstance(web).isLoggedIn());
        assertEquals(AppHomeActivity.class.getName(), nextStarted());
    }

    @Test
    public void webLoginWithoutDataToastsFailure() {
        WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) web.findViewById(com.galnerex.login.R.id.ll_web_container)).getChildAt(0);
        // A null payload must only toast the failure: the screen stays open and no /user/info
        // request is sent.
        bridge(webView).CallbackWithLoginData(null);
        idle();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        assertTrue(server.requests("/user/info").isEmpty());
    }

    /**
     * Fetches the object registered under WebNativeBridge, the name the page's script uses to
     * reach native code. The cast fails the test if an object of another type was registered.
     */
    private static WebLoginActivity.JsBridge bridge(WebView webView) {
        return (WebLoginActivity.JsBridge) shadowOf(webView).getJavascriptInterface("WebNativeBridge");
    }

    @Test
    public void settingNameRefusesAnEmptyNameThenSavesAndOpensTheHome() {
        // With FromActivity set to AppHomeActivity, the screen is expected to open the home screen
        // after saving.
        Intent intent = new Intent().putExtra("FromActivity", "AppHomeActivity");
        SettingNameActivity setting = Robolectric.buildActivity(SettingNameActivity.class, intent).setup().get();
        EditText name = setting.findViewById(R.id.id_setting_name_et);
        View save = setting.findViewById(R.id.id_setting_name_save);

        // A name of only spaces counts as empty: the toast appears, the screen stays and nothing
        // is started.
        name.setText("  ");
        save.performClick();
        idle();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());
        assertNull(nextStarted());

        // A real name is saved synchronously, so the store and the next started activity are
        // checked right after the click without idling.
        name.setText("王芳");
        save.performClick();
        assertEquals("王芳", UserInfoStore.getInstance().getTrueName());
        assertEquals(AppHomeActivity.class.getName(), nextStarted());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void operationPageDetailPostsTheEventAndClosingSetsTheRedDot() {
        final List<Integer> events = new ArrayList<>();
        // Records the type of every event posted while the listener is registered. It is
        // unregistered before the asserts, so later tests do not add to the list.
        EventBusManager.SubscriberListener listener = event -> events.add(event.eventType);
        EventBusManager.getInstance().register(listener);
        ActivityController<OperationTransActivity> controller = Robolectric.buildActivity(OperationTransActivity.class).setup();
        OperationTransActivity page = controller.get();

        // Back is swallowed: the page does not finish and can only be left through its detail or
        // close control.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.id_operation_detail).performClick();
        idle();
        EventBusManager.getInstance().unRegister(listener);
        // The detail click must post an event of type 50110 and close the page.
        assertTrue(events.contains(50110));
        assertTrue(page.isFinishing());
        // The red_dot flag is read only after the page is taken through pause, stop and destroy,
        // so the check sees the value left after teardown.
        controller.pause().stop().destroy();
        assertTrue(XSSpUtil.getSingleInstance().getBoolean("red_dot"));

        // A fresh instance checks that the close control on its own finishes the page.
        OperationTransActivity again = Robolectric.buildActivity(OperationTransActivity.class).setup().get();
        again.findViewById(R.id.id_operation_close).performClick();
        assertTrue(again.isFinishing());
    }
}
