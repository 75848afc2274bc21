/*
 * Implements all four NavigationCallback methods as no-ops, so callers override only the ones they
 * need. AppRouter.open calls onFound, onLost and onArrival.
 */
package com.galnerex.router.callback;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;

/**
 * 模块路由回调. onLost: the target module is not installed.
 */
public class ModuleRouteCallback implements NavigationCallback {
    @Override
    public void onFound(Postcard postcard) {
    }

    @Override
    public void onLost(Postcard postcard) {
    }

    @Override
    public void onArrival(Postcard postcard) {
    }

    @Override
    public void onInterrupt(Postcard postcard) {
    }
}
