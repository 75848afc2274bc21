/*
 * One eagerly created instance holds the values set at start (the Application, server and
 * evaluation addresses, keys and update URL) plus a home-action callback. The access token is kept
 * in the "app_config" SharedPreferences file. Each getter returns null until its setter has run.
 */
package com.galnerex.core.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galnerex.core.callback.HomeActionCallback;

/**
 * 全局配置: the application, server addresses, keys and the access token.
 */
public class AppConfig {
    /**
     * tabHintEnabled is a static flag that lives outside the instance.
     */
    public static boolean tabHintEnabled;
    /**
     * Eager creation means getInstance and instance return the same object without any locking.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    private Application application;
    private String serverUrl;
    private String serverApi;
    private String appKey;
    private String secretKey;
    private String updateUrl;
    private HomeActionCallback homeActionCallback;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public static AppConfig instance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * getContext returns the application, so it is null before setApplication.
     */
    public Context getContext() {
        return application;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerApi() {
        return serverApi;
    }

    public void setServerApi(String serverApi) {
        this.serverApi = serverApi;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public HomeActionCallback getHomeActionCallback() {
        return homeActionCallback;
    }

    public void setHomeActionCallback(HomeActionCallback homeActionCallback) {
        this.homeActionCallback = homeActionCallback;
    }

    /** The token is kept across restarts. */
    public String getAccessToken() {
        // The value is read from SharedPreferences on each call; a token that was never set comes
        // back as an empty string, not null.
        return prefs().getString("access_token", "");
    }

    public String getToken() {
        return getAccessToken();
    }

    public void setAccessToken(String token) {
        // apply writes to disk in the background, but getAccessToken sees the new value at once.
        prefs().edit().putString("access_token", token).apply();
    }

    private SharedPreferences prefs() {
        // setApplication must have run first; without an application this line throws
        // NullPointerException.
        return application.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }
}
