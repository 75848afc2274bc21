package com.ixnevel.corelib.core.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixnevel.corelib.R;
import com.ixnevel.corelib.core.constant.XSConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain-activity services: status bar tint, start-up permissions, view lookup. Sets no layout and
 * does not register for events.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isStateColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        String[] permissions = getNeedPermissions();
        if (permissions != null) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), XSConstant.MANIFEST_PERMISSION_CODE);
            }
        }
    }

    /**
     * Whether the status bar is tinted with the app colour.
     */
    protected boolean isStateColor() {
        return true;
    }

    /**
     * Permissions requested when the activity starts; none by default.
     */
    protected String[] getNeedPermissions() {
        return null;
    }

    /**
     * Root view that a skin change applies to; null means none. This build has no skin engine.
     */
    protected View initSkinView() {
        return null;
    }

    public <T extends View> T fIb(int id) {
        return findViewById(id);
    }

    /**
     * True while the activity is neither finishing nor destroyed.
     */
    protected boolean canOptionUI() {
        return !isFinishing() && !mDestroyed;
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }
}
