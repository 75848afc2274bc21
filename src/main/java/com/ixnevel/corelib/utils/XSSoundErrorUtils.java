package com.ixnevel.corelib.utils;

import com.ixnevel.corelib.R;

/**
 * Recording errors of the evaluation engine, which re-evaluating cannot mend.
 */
public final class XSSoundErrorUtils {

    /** The engine's "no audio data": the recorder delivered nothing, e.g. without the permission. */
    private static final int ERROR_NO_AUDIO = 42003;

    private XSSoundErrorUtils() {
    }

    /**
     * Runs the action and returns true for a recording error; false for any other code.
     */
    public static boolean dealSSoundError(int code, RecordPermissionErrorAction action) {
        if (code != ERROR_NO_AUDIO) {
            return false;
        }
        action.run();
        return true;
    }

    /** Tells the user to check the recording permission. */
    public static class RecordPermissionErrorAction {

        public static RecordPermissionErrorAction create() {
            return new RecordPermissionErrorAction();
        }

        void run() {
            ToastUtils.showCenterToast(R.string.txt_core_record_permission);
        }
    }
}
