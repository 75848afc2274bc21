/*
 * Hosts the main five-tab screen and steers the start-up flow. On a fresh start it builds the
 * tabs, lets the subclass stop start-up through interceptStartup, and sends users with no real
 * name to the name-setting screen. Otherwise it checks for an app update, shows a once-per-day
 * tip, and registers a callback that restarts this screen. It also listens on the event bus: it
 * opens browser pages for URL events and reloads the user profile into the shared stores. The tab
 * index lives in currentPosition, which TabClickListener writes and the saved-state methods keep
 * across re-creation.
 */
package com.galnerex.caidou.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.example.ui.util.system.PermissionHelper;
import com.example.ui.util.system.StatusBarUtil;
import com.example.ui.widget.dialog.TipDialog;
import com.example.ui.widget.tabview.TabItem;
import com.example.ui.widget.tabview.TabView;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.core.updateapp.UpdateAppManager;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.TimeUtil;
import com.ixnevel.corelib.utils.XSSpUtil;
import com.ixnevel.dubbing.ui.DubbingFragment;
import com.ixnevel.exercise.ui.ExerciseFragment;
import com.ixnevel.h5.ui.BrowserActivity;
import com.ixnevel.h5.util.UrlUtil;
import com.ixnevel.mhomework.ui.HomeworkFragment;
import com.ixnevel.mockexam.ui.mockexam.MockExamFragment;
import com.galnerex.caidou.AppConstants;
import com.galnerex.caidou.network.HomeApiService;
import com.galnerex.caidou.util.ActivityNavigator;
import com.galnerex.caidou.util.TabStateHelper;
import com.galnerex.router.AppRouter;
import com.galnerex.router.callback.ModuleRouteCallback;
import com.galnerex.core.config.AppConfig;
import com.galnerex.core.data.UserInfoStore;
import com.galnerex.core.data.VipPrefs;
import com.galnerex.my.ui.MineFragment;
import com.galnerex.my.ui.setting.SettingNameActivity;
import com.galnerex.task.ui.TaskFragment;
import com.galnerex.wise.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HomeActivity extends BaseActivity implements EventBusManager.SubscriberListener {
    public static boolean sPermissionDenied = false;
    /**
     * Static flag read in onResume; onResume clears it before showing the dialog, so one set shows
     * the exchange dialog only once.
     */
    public static boolean sExchangeSuccess = false;
    public TabView tabView;
    /**
     * Index of the selected tab, written by TabClickListener, saved in onSaveInstanceState and
     * used as the default tab when the tabs are rebuilt.
     */
    protected int currentPosition = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; zero means none yet.
     */
    protected long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_home);
        EventBusManager.getInstance().register(this);
        tabView = findViewById(R.id.tabView);
        // On re-creation the tabs are built in onRestoreInstanceState instead, which runs after
        // onCreate. So the update check and tip below run before the tabs exist in that case.
        if (savedInstanceState == null) {
            initTabs();
            // When the subclass returns true, nothing below runs: no name check, no update check,
            // no tip and no reload callback.
            if (interceptStartup()) {
                return;
            }
            //设置用户名称
            if (TextUtils.isEmpty(UserInfoStore.getInstance().getTrueName())) {
                Bundle extras = new Bundle();
                extras.putString("FromActivity", "AppHomeActivity");
                //默认跳转到设置名称页面
                ActivityNavigator.startActivity(this, SettingNameActivity.class
                        , extras);
                return;
            }
        }

        // The update check runs only when storage write permission is already granted; otherwise
        // it is skipped without asking.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            UpdateAppManager.instance(this)
                    .checkNewVersion(this, AppConfig.getInstance().getUpdateUrl());
        }

        // The result of recordDailyVisit is passed to the dialog, so the first visit of a user on
        // a given day is marked differently from later ones.
        TipDialog.show(this, recordDailyVisit());
        // Replaces the callback set in initTabs. Both types restart this activity when it is on
        // top, so whichever was set last acts on the next call.
        AppConfig.getInstance()
                .setHomeActionCallback(HomeReloadCallback.create(this));
    }

    @Override
    protected String[] getNeedPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
    }


    @Override
    protected boolean isStateColor() {
        return false;
    }

    /**
     * Sets the server and key config, then builds the five tabs and attaches them. It runs again
     * on restore, so each call creates new fragment instances and a new click listener.
     */
    public void initTabs() {
        StatusBarUtil.setStatusBarLightMode(getWindow(), true);
        // If the permission request returns false, the shared helper is marked disabled.
        if (!PermissionHelper.request(this, true)) {
            PermissionHelper.enabled = false;
        }
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setServerUrl(AppConstants.SERVER_URL);
        appConfig.setAppKey(AppConstants.APP_KEY);
        appConfig.setHomeActionCallback(HomeRefreshCallback.create(this));
        HomeworkFragment homeworkFragment = HomeworkFragment.newInstance();
        Fragment taskFragment = TaskFragment.newInstance();
        ExerciseFragment exerciseFragment = ExerciseFragment.newInstance();
        MockExamFragment mockExamFragment = MockExamFragment.newInstance();
        DubbingFragment dubbingFragment = DubbingFragment.newInstance();
        MineFragment mineFragment = MineFragment.newInstance();
        //添加tab的数据
        List<TabItem> items = new ArrayList<>();

        // The first tab holds the homework fragment when tasks are disabled for the user, and the
        // task fragment otherwise; the other four tabs are fixed.
        TabItem item1 = new TabItem(R.drawable.ic_skin_tab_homework, zty.composeaudio.R.color.colorPrimary, zty.composeaudio.R.color.color_c1c1c1, "作业", !UserInfoStore.getInstance().isTaskEnabled() ? homeworkFragment : taskFragment);
        TabItem item2 = new TabItem(R.drawable.ic_skin_tab_exercise, zty.composeaudio.R.color.colorPrimary, zty.composeaudio.R.color.color_c1c1c1, "练习", exerciseFragment);
        TabItem item3 = new TabItem(R.drawable.ic_tab_exam, zty.composeaudio.R.color.colorPrimary, zty.composeaudio.R.color.color_c1c1c1, "模考", mockExamFragment);
        TabItem item4 = new TabItem(R.drawable.ic_skin_tab_video, zty.composeaudio.R.color.colorPrimary, zty.composeaudio.R.color.color_c1c1c1, "配音", dubbingFragment);
        TabItem item5 = new TabItem(R.drawable.ic_skin_tab_me, zty.composeaudio.R.color.colorPrimary, zty.composeaudio.R.color.color_c1c1c1, "我的", mineFragment);
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        items.add(item5);

        // The default position must be set before setTabs so that the saved or clicked index is
        // selected when the tabs are built.
        tabView.setTabViewDefaultPosition(currentPosition);
        tabView.setTabs(items, getSupportFragmentManager());

        // The red dot shows when the "red_dot" preference is true; OperationTransActivity writes
        // it as true when it is destroyed.
        boolean redShow = XSSpUtil.getSingleInstance().getBoolean("red_dot");
        tabView.setRedDot(redShow);
        // With five items this is 4, the last tab; TabClickListener treats that index as the
        // profile tab.
        int lastPosition = items.size() - 1;
        TabStateHelper tabStateHelper = new TabStateHelper(tabView);
        tabView.setOnTabChildClickListener(TabClickListener.create(this, lastPosition, tabStateHelper));
    }

    /**
     * 记录当前用户当天的访问
     *
     * @return true 表示需要提示
     */
    private boolean recordDailyVisit() {
        // Starts as true, so a parse error, an empty record or an unknown user all count as a
        // first visit today.
        boolean isHint = true;
        String currentUserId = UserInfoStore.getInstance().getUserId();
        String currentDate = TimeUtil.getTodayData();
        try {
            JSONObject jsonObject;
            String accountRecorder = VipPrefs.getInstance(this).getDailyVisitRecord();
            // The record is one JSON object that maps each user id to the last date a visit was
            // recorded for that user.
            if (TextUtils.isEmpty(accountRecorder)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(accountRecorder);
            }
            Iterator<String> iterator = jsonObject.keys();

            // Every entry is visited but only the current user's entry changes the result, and
            // JSON keys are unique, so at most one entry matches.
            while (iterator.hasNext()) {
                String userId = iterator.next();
                String date = jsonObject.getString(userId);
                if (TextUtils.equals(currentUserId, userId)) {
                    // Example: the record maps the current user to today's date string, so isHint
                    // becomes false and nothing is written. If it maps them to an older date,
                    // isHint stays true and the entry is overwritten with today.
                    isHint = !TextUtils.equals(currentDate, date); ///如果今天是同一个用户则不提示
                }
                LogUtils.warn("userId: " + userId + ", data: " + date);
            }
            // Writes only when a hint is due, so the stored date for a user moves forward at most
            // once per day.
            if (isHint) {
                jsonObject.put(currentUserId, currentDate);
                VipPrefs.getInstance(this).setDailyVisitRecord(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isHint;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first keeps the dialog from showing again on the next resume.
        if (sExchangeSuccess) {
            sExchangeSuccess = false;
            ActivityNavigator.showTipDialog(this, "恭喜您兑换成功",
                    "您已拥有" + AppConstants.APP_NAME + "30天VIP会员权限",
                    "VIP会员截止日期: " + UserInfoStore.getInstance().getVipEndTime());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tab index is stored; onRestoreInstanceState reads it back and rebuilds the tabs
        // from it.
        outState.putInt("position", currentPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        currentPosition = savedInstanceState.getInt("position");
        // Rebuilding here, before the super call, makes the tab view select the saved index.
        initTabs();
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always consumed, so it never closes this screen directly; only
            // exitOnDoubleBack can finish it.
            exitOnDoubleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 2s 内双击返回则结束应用
     */
    protected void exitOnDoubleBack() {
        // Example: lastBackPressTime is 0 and a press comes at 10000 ms, so the gap is over 2000
        // and the toast shows with the time set to 10000. A second press at 11500 ms has a gap of
        // 1500, so the activity finishes. A gap of exactly 2000 also finishes.
        if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            Toast.makeText(getApplicationContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent eventBusEvent) {
        switch (eventBusEvent.eventType) {
            case 50103:
                // The event data is taken to be a URL string, which is turned into a detail URL
                // and opened in the browser activity.
                String h5Url = (String) eventBusEvent.data;
                Bundle h5Bundle = new Bundle();
                h5Bundle.putString("URL", UrlUtil.buildDetailUrl(h5Url));
                ActivityNavigator.startActivity(this, BrowserActivity.class, h5Bundle);
                break;
            case 50104:
                String payUrl = (String) eventBusEvent.data;
                // An empty pay URL routes through AppRouter instead of the browser; if the route
                // is lost, the home action callback runs, which restarts this screen when it is on
                // top.
                if (TextUtils.isEmpty(payUrl)) {
                    AppRouter.getInstance().navigate(this, new ModuleRouteCallback() {
                        @Override
                        public void onLost(Postcard postcard) {
                            super.onLost(postcard);
                            // The callback can be null if none has been registered, so it is
                            // checked before use.
                            if (AppConfig.getInstance().getHomeActionCallback() != null) {
                                AppConfig.getInstance().getHomeActionCallback().onAction();
                            }
                        }
                    });

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", UrlUtil.buildPayUrl(payUrl));
                    ActivityNavigator.startActivity(this, BrowserActivity.class, bundle);
                }
                break;
            case 50107:
                // Reloads the profile from the server so the stores below pick up changes.
                fetchUserInfo();
                break;
        }
    }

    public void fetchUserInfo() {
        Map<String, String> tokenMap = new HashMap<>();
        // The stored access token is sent under the "access-token" key of the request map.
        tokenMap.put("access-token", AppConfig.getInstance().getAccessToken());
        RetrofitRequestManager manager = new RetrofitRequestManager(this);
        manager.setSourceObservable(HomeApiService.getInstance().getUserInfo(tokenMap));
        manager.setObserverCallback(new ObserverCallback() {

            @Override
            public void onSuccess(Object data) {
                UserInfoSettingEntity userInfoSettingEntity = (UserInfoSettingEntity) data;
                saveUserInfo(userInfoSettingEntity);
            }


            @Override
            public void onFailure(String message, String errorCode, boolean serverCode) {
            }

            public void saveUserInfo(UserInfoSettingEntity response) {
                // The server flag is an int; only the value 1 counts as VIP.
                boolean isVip = response.isVip == 1; //vip标志
                VipPrefs.getInstance(HomeActivity.this).setVip(isVip);
                VipPrefs.getInstance(HomeActivity.this).setLoggedIn(true);
                VipPrefs.getInstance(HomeActivity.this).setLoggedOut(false);
                UserInfoStore store = UserInfoStore.getInstance();
                // The server id is stored as both the user id and the account id.
                store.setUserId(response.id);
                store.setAccountId(response.id);
                store.setMobile(response.mobile);
                store.setUserName(response.username);
                store.setTrueName(response.truename);
                store.setSex(response.sex);
                store.setAvatar(response.avatar);
                store.setRole(response.role);
                store.setIsVip(response.isVip);
                store.setVipEndTime(response.vipEndtime);
                store.setStudentId(response.studentId);
                store.setStudentState(response.studentState);
                store.setSchoolId(response.schoolId);
                store.setSchoolName(response.schoolName);
                store.setClassId(response.classId);
                store.setClassName(response.className);
                store.setGradeId(response.gradeId);
                store.setGradeName(response.gradeName);
                store.setVersionId(response.versionId);
                store.setPeriod(response.period);
                store.setPeriodName(response.periodName);
            }

        });
        manager.subscribe();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the event bus to match the registration in onCreate.
        EventBusManager.getInstance().unRegister(this);
    }

    /**
     * @return true 时不再继续后续的启动流程
     */
    protected abstract boolean interceptStartup();
}
