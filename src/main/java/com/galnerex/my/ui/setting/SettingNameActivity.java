/*
 * Asks for a real name, ignoring leading and trailing spaces. An input that is empty after
 * trimming only shows a toast and keeps the screen open. Otherwise the name is stored in
 * UserInfoStore, the screen closes, and if it was opened with FromActivity set to AppHomeActivity
 * the main screen opens first. TextUtils.equals returns false when the extra is missing, so a
 * plain open just finishes.
 */
package com.galnerex.my.ui.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galnerex.core.data.UserInfoStore;
import com.galnerex.router.AppRouter;
import com.galnerex.wise.R;
import com.ixnevel.corelib.utils.ToastUtils;

/**
 * 设置真实姓名. Opened by the home ("FromActivity" = "AppHomeActivity") when the name is empty.
 */
public class SettingNameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_name);
        final EditText nameEt = findViewById(R.id.id_setting_name_et);
        findViewById(R.id.id_setting_name_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showCenterToast("请输入真实姓名");
                    return;
                }
                UserInfoStore.getInstance().setTrueName(name);
                if (TextUtils.equals(getIntent().getStringExtra("FromActivity"), "AppHomeActivity")) {
                    AppRouter.getInstance().navigateToMain();
                }
                finish();
            }
        });
    }
}
