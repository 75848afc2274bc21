package com.ixnevel.corelib.core.evaluation;

import com.ixnevel.corelib.utils.net.XSNetWorkStateReceiver;

import java.lang.ref.WeakReference;

/**
 * 网络恢复后重新评测: when the network comes back while an evaluation is still awaited, the helper
 * re-evaluates its recording. The helper is held weakly, as the receiver keeps this observer statically.
 */
public class NetStateObserver implements XSNetWorkStateReceiver.OnNetObserverListener {
    private final WeakReference<XSSoundEngineHelper> helperRef;

    public NetStateObserver(XSSoundEngineHelper helper) {
        helperRef = new WeakReference<>(helper);
    }

    @Override
    public void onNetStateChanged(boolean isNetWorkConnected) {
        XSSoundEngineHelper helper = helperRef.get();
        // deleteEngine() clears the awaited tokens, so no retry follows it.
        if (isNetWorkConnected && helper != null && !helper.isEvalIdle()) {
            helper.performReevaluate();
        }
    }
}
