package com.ixnevel.corelib.core.network.observer;

import com.ixnevel.corelib.R;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.ToastUtils;

import io.reactivex.Observer;

/**
 * Observer of a server call; the default onError tells the user that the request failed.
 */
public abstract class XSObserver<T> implements Observer<T> {

    @Override
    public abstract void onNext(T t);

    @Override
    public void onError(Throwable e) {
        LogUtils.error("request failed: " + e);
        ToastUtils.showCenterToast(R.string.txt_core_request_failed);
    }
}
