/*
 * A caller sets the source and the callback, then calls subscribe(). Calling subscribe() before
 * setSourceObservable fails on the null mSource. The calling Context is held only weakly, and
 * every delivery first checks alive(). The Disposable is never kept, so a call is not cancelled
 * when the screen goes; its result is simply dropped.
 */
package com.ixnevel.corelib.core.network;

import android.app.Activity;
import android.content.Context;

import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.entity.BaseEntity;

import java.lang.ref.WeakReference;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a server call on the io scheduler and unwraps its BaseEntity on the main thread: code 200 →
 * onSuccess(data), anything else or an error → onFailure. Nothing is delivered once the activity
 * that made the call is gone.
 */
public class RetrofitRequestManager<T> {

    /**
     * A weak reference, so a pending request does not keep a finished activity reachable.
     */
    private final WeakReference<Context> mContext;
    private Observable<BaseEntity<T>> mSource;
    private ObserverCallback<T> mCallback;

    public RetrofitRequestManager(Context context) {
        mContext = new WeakReference<>(context);
    }

    public void setSourceObservable(Observable<BaseEntity<T>> source) {
        mSource = source;
    }

    public void setObserverCallback(ObserverCallback<T> callback) {
        mCallback = callback;
    }

    public void subscribe() {
        mSource.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseEntity<T>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseEntity<T> entity) {
                        if (!alive()) {
                            return;
                        }
                        // Only code 200 counts as success. For example, code 401 gives
                        // onFailure("401", msg, true), while code 500 gives onFailure("500", msg,
                        // false).
                        if (entity.code == 200) {
                            mCallback.onSuccess(entity.data);
                        } else {
                            mCallback.onFailure(String.valueOf(entity.code), entity.msg, entity.code == 401);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (alive()) {
                            // A transport or parsing error has no server code, so "-1" is
                            // reported; a null message becomes the text "null".
                            mCallback.onFailure("-1", String.valueOf(e.getMessage()), false);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private boolean alive() {
        Context context = mContext.get();
        // A context that is not an Activity counts as alive for as long as it is still referenced.
        // A missing callback suppresses every delivery.
        return mCallback != null && context != null
                && !(context instanceof Activity && ((Activity) context).isDestroyed());
    }
}
