package com.galnerex.core.callback;

/**
 * 首页动作回调: run when a route from the home is lost.
 */
public interface HomeActionCallback {
    void onAction();
}
