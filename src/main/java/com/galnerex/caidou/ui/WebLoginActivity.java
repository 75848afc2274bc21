/*
 * Logs in through a web page. A WebView is built in code with JavaScript on, and a bridge object
 * is exposed under the name WebNativeBridge. The page calls the bridge with JSON that holds a
 * token. The token is stored in AppConfig and used to fetch the profile; on success the profile
 * fills the user stores, the app goes to the main screen and this screen closes. On failure the
 * token is cleared and a toast shows.
 */
package com.galnerex.caidou.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.MobileUtil;
import com.ixnevel.corelib.utils.ToastUtils;
import com.galnerex.router.AppRouter;
import com.galnerex.core.config.AppConfig;
import com.galnerex.core.data.UserInfoStore;
import com.galnerex.core.data.VipPrefs;
import com.galnerex.login.R;
import com.galnerex.caidou.network.HomeApiService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLoginActivity extends AppCompatActivity {
    /**
     * Login page used when the app is built debuggable; releaseLoginUrl is used otherwise.
     */
    String testLoginUrl = "https://test.school-login.example:8080/cloudteach_test/account/partner/login";
    String releaseLoginUrl = "https://school-login.example:8888/cloudteach/account/partner/login";
    private WebView webView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, WebLoginActivity.class));
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login);
        LinearLayout ll_web_container = findViewById(R.id.ll_web_container);
        webView = null;
        // The WebView is created here and added to the container, so it fills the container and
        // onDestroy must destroy it.
        webView = new WebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        ll_web_container.addView(webView);
        WebSettings webSetting = webView.getSettings();
        webSetting.setDomStorageEnabled(true);
        // JavaScript must be on for the page to reach the bridge added below.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDefaultFontSize(13);
        webSetting.setTextSize(WebSettings.TextSize.NORMAL);
        // The page reaches the bridge methods as WebNativeBridge in JavaScript.
        webView.addJavascriptInterface(new JsBridge(), "WebNativeBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.error("onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                LogUtils.error(url);
                return super.shouldInterceptRequest(webView, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.error("onPageFinished");
                super.onPageFinished(view, url);
            }
        });
        // MobileUtil.isApkDebugable chooses between the test URL and the release URL.
        String url = releaseLoginUrl;
        if(MobileUtil.isApkDebugable(this)){
            url = testLoginUrl;
        }
        Log.e("web", "onCreate: " + url);
        webView.loadUrl(url);
    }


    public class JsBridge {

        /**
         * Called from the page's JavaScript. A null argument shows a failure toast; a string that
         * is not JSON only prints the stack trace, with no toast and no login.
         */
        @JavascriptInterface
        public void CallbackWithLoginData(String data) {
            if (data != null) {
                JSONObject json;
                try {
                    json = new JSONObject(data);
                    // optString returns an empty string when the key is missing, so an empty token
                    // is stored and sent to the server.
                    String token = json.optString("token");
                    AppConfig.getInstance().setAccessToken(token);
                    // The token is already stored before the request, and onFailure clears it if
                    // the profile fetch fails.
                    loginWithToken(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showCenterToast("登录失败");
            }
        }

    }

    public void loginWithToken(String token) {
        Map<String, String> tokenMap = new HashMap<>();
        // The token goes out under the same "access-token" key that HomeActivity.fetchUserInfo
        // uses.
        tokenMap.put("access-token", token);
        RetrofitRequestManager manager = new RetrofitRequestManager(this);
        manager.setSourceObservable(HomeApiService.getInstance().getUserInfo(tokenMap));
        manager.setObserverCallback(new ObserverCallback() {

            @Override
            public void onSuccess(Object data) {
                UserInfoSettingEntity usi = (UserInfoSettingEntity) data;
                saveUserInfo(usi);
            }

            @Override
            public void onFailure(String message, String errorCode, boolean serverCode) {
                // Clearing the token means a failed login leaves no usable token behind.
                AppConfig.getInstance().setAccessToken("");
                ToastUtils.showCenterToast("登录失败");
            }

            public void saveUserInfo(UserInfoSettingEntity usi) {
                // Only an isVip value of 1 marks the user as VIP.
                boolean isVip = usi.isVip == 1; //vip标志
                VipPrefs.getInstance(WebLoginActivity.this).setVip(isVip);
                VipPrefs.getInstance(WebLoginActivity.this).setLoggedIn(true);
                VipPrefs.getInstance(WebLoginActivity.this).setLoggedOut(false);
                UserInfoStore store = UserInfoStore.getInstance();
                // The server id fills both the user id and the account id, as in HomeActivity.
                store.setUserId(usi.id);
                store.setAccountId(usi.id);
                store.setMobile(usi.mobile);
                store.setUserName(usi.username);
                store.setTrueName(usi.truename);
                store.setSex(usi.sex);
                store.setAvatar(usi.avatar);
                store.setRole(usi.role);
                store.setIsVip(usi.isVip);
                store.setVipEndTime(usi.vipEndtime);
                store.setStudentId(usi.studentId);
                store.setStudentState(usi.studentState);
                store.setSchoolId(usi.schoolId);
                store.setSchoolName(usi.schoolName);
                store.setClassId(usi.classId);
                store.setClassName(usi.className);
                store.setGradeId(usi.gradeId);
                store.setGradeName(usi.gradeName);
                store.setVersionId(usi.versionId);
                store.setPeriod(usi.period);
                store.setPeriodName(usi.periodName);
                // Navigation to the main screen happens only after every field is stored, so the
                // home screen reads the new profile.
                AppRouter.getInstance().navigateToMain();
                finish();
            }

        });
        manager.subscribe();
    }


    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves this screen only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the WebView that was built in onCreate.
        webView.destroy();
    }
}
