/*
 * At start, fills the shared AppConfig singleton with this application, the server and evaluation
 * addresses, the app keys and an update URL built from the server address, then starts the
 * network-state receiver.
 */
package com.galnerex.caidou;

import android.app.Application;

import com.galnerex.core.config.AppConfig;
import com.ixnevel.corelib.utils.net.XSNetWorkStateReceiver;

/**
 * 应用入口: sets the config every module reads, then watches the network and the activities.
 */
public class WiseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig config = AppConfig.getInstance();
        // The application has to be set before anything reads AppConfig's context or access token,
        // because both depend on it.
        config.setApplication(this);
        config.setServerUrl(AppConstants.SERVER_URL);
        config.setServerApi(AppConstants.EVAL_SERVER_API);
        config.setAppKey(AppConstants.APP_KEY);
        config.setSecretKey(AppConstants.SECRET_KEY);
        config.setUpdateUrl(AppConstants.SERVER_URL + "app/checkUpdate");
        XSNetWorkStateReceiver.initNetStateReceiver();
    }
}
