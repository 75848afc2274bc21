package com.example.ui.util.system;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the storage and recording permissions the app needs.
 */
public class PermissionHelper {
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /** While true, request(activity, true) asks the user for missing permissions. */
    public static boolean enabled = true;

    /**
     * @return true when all permissions are granted; otherwise, when ask and enabled, the missing
     * ones are requested (the answer comes to the activity later) and false is returned.
     */
    public static boolean request(Activity activity, boolean ask) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (ask && enabled) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        }
        return false;
    }
}
