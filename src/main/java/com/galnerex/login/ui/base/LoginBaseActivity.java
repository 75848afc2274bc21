/*
 * Shows the login layout and keeps the activity registered with EventBusManager from onCreate
 * until onDestroy. The registration is released in onDestroy so the bus no longer holds the
 * finished activity. Every event it receives is ignored.
 */
package com.galnerex.login.ui.base;

import android.os.Bundle;

import com.galnerex.login.R;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;

/**
 * 登录页: the account login form and the login button.
 */
public class LoginBaseActivity extends BaseActivity implements EventBusManager.SubscriberListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EventBusManager.getInstance().register(this);
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent eventBusEvent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().unRegister(this);
    }
}
