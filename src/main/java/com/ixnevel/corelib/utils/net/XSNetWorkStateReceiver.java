/*
 * Watches connectivity broadcasts and forwards availability changes to two listeners: the
 * receiver's default observer and one static observer set by setNetStateObserver.
 * initNetStateReceiver registers the single static receiver for CONNECTIVITY_ACTION and also hooks
 * activity lifecycle callbacks that push and pop activities in XSActivityManager. onReceive
 * ignores the first broadcast, then compares each new availability with the last one held in
 * static state to decide whether to notify. unRegisterNetObserver undoes only the receiver
 * registration, not the lifecycle callbacks.
 */
package com.ixnevel.corelib.utils.net;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.XSActivityManager;
import com.ixnevel.corelib.utils.XSNetUtils;
import com.galnerex.core.config.AppConfig;

/**
 * 网络状态广播接收者
 */
public class XSNetWorkStateReceiver extends BroadcastReceiver {

    /**
     * Last availability seen; it starts false, so the first counted broadcast always notifies.
     */
    private static boolean sLastState = false;
    /**
     * Set by the first broadcast, which for the sticky connectivity action arrives right after
     * registration and carries no change.
     */
    private static boolean sLastStateInit = false;
    private OnNetObserverListener mObserver;
    /**
     * One static slot: a new observer replaces the old one and null stops delivery.
     */
    private static OnNetObserverListener sNetObserver;
    public interface OnNetObserverListener {
        void onNetStateChanged(boolean isNetWorkConnected);
    }

    public XSNetWorkStateReceiver() {
        mObserver = new DefaultNetStateWay();

    }

    public static void setNetStateObserver(OnNetObserverListener observer) {
        sNetObserver = observer;
    }

    public static void unRegisterNetObserver(){
        // Throws IllegalArgumentException if the receiver is not currently registered, e.g. on a
        // second call.
        AppConfig.instance().getApplication().unregisterReceiver(XSNetWorkStateReceiver.instance);
    }
    /**
     * Created at class load, so the same object is registered and later unregistered.
     */
    private static XSNetWorkStateReceiver instance = new XSNetWorkStateReceiver();

    /**
     * 初始化广播接收者
     */
    public static void initNetStateReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Application application = AppConfig.instance().getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                XSActivityManager.singleInstance().push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                XSActivityManager.singleInstance().pop(activity);
            }
        });
        application.registerReceiver(instance, filter);
    }

    /**
     * Default observer first, then the static one; both run on the thread delivering the
     * broadcast, the main thread for this registration.
     */
    private void notifyNetStateChange(boolean connected) {
        if (mObserver != null) {
            mObserver.onNetStateChanged(connected);
        }
        if(sNetObserver != null){
            sNetObserver.onNetStateChanged(connected);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (!sLastStateInit) {
            sLastStateInit = true;
            // 首次广播只做初始化
            return;
        }
        try {

            String action = intent.getAction();
            if(action != null) {
                switch (action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        boolean isAvaliable = XSNetUtils.isNetAvailable();
                        // Only connected-to-connected is silent: true→true sends nothing,
                        // false→true sends true, true→false and false→false send false.
                        if (!sLastState || !isAvaliable) {
                            notifyNetStateChange(isAvaliable);
                        }
                        LogUtils.warn("  no filter  ===" + isAvaliable);
                        sLastState = isAvaliable;

                        break;
                    case Intent.ACTION_SCREEN_ON:
                        LogUtils.warn("screen on");
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        LogUtils.warn("screen off");
                        break;
                    case Intent.ACTION_BATTERY_CHANGED:
                        LogUtils.warn("BATTERY_CHANGED");
                        break;

                }
            }else {
                Log.wtf("WTF", "wtf ");
            }
        } catch (Exception e) {
            // Any failure here, including one thrown by a listener, is logged and dropped so the
            // broadcast does not crash the app.
            LogUtils.warn("onReceive error ");
        }
    }


    public class DefaultNetStateWay implements OnNetObserverListener {
        @Override
        public void onNetStateChanged(boolean isNetWorkConnected) {
            XSActivityManager.singleInstance().currentActivity();
        }

        /**
         * Returns the first child of the activity's content frame; getChildAt gives null when that
         * frame has no children.
         */
        View getRootView(Activity context)
        {
            return ( (ViewGroup)context.findViewById(android.R.id.content) ).getChildAt(0);
        }
    }

}
