/*
 * Routed prompt screen with two buttons. Close finishes it, and detail posts event 50110 and then
 * finishes. The back key is ignored, so only the buttons close it. Whenever it is destroyed it
 * sets the "red_dot" preference that HomeActivity reads when building its tabs.
 */
package com.galnerex.caidou.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.util.system.StatusBarUtil;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.utils.XSSpUtil;
import com.galnerex.wise.R;

@Route(path = "/main/activity_operation")
public class OperationTransActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_operation);
        StatusBarUtil.setStatusBarLightMode(getWindow(), true);
        findViewById(R.id.id_operation_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.id_operation_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the event before finishing, so subscribers receive it while this screen is
                // still closing.
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50110));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Written in onDestroy, so the flag becomes true however the screen was closed, even when
        // the detail button was not used.
        XSSpUtil.getSingleInstance().putBoolean("red_dot", true);
    }

    @Override
    public void onBackPressed() {
    }
}
