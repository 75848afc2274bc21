/*
 * Routed login screen. It hides the base login content and shows a single text button labelled for
 * school login; tapping it hands over to the web login screen. Event bus events are passed on to
 * the base class handler.
 */
package com.galnerex.caidou.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnevel.corelib.core.EventBusManager;
import com.galnerex.login.R;
import com.galnerex.login.ui.base.LoginBaseActivity;

@Route(path = "/login/activity_login")
public class LoginActivity extends LoginBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base content is hidden with GONE, so it takes no space and the text button is the
        // only visible login control.
        fIb(R.id.id_login_lv_content).setVisibility(View.GONE);
        TextView loginText = fIb(R.id.id_bt_login_text);
        loginText.setVisibility(View.VISIBLE);
        loginText.setText("示例教育登录");
        loginText.setOnClickListener(LoginClickListener.create(this));
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent eventBusEvent) {
        super.onEventHandler(eventBusEvent);
        switch (eventBusEvent.eventType) {

        }
    }
}
