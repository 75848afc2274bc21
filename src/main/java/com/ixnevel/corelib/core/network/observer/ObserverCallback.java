package com.ixnevel.corelib.core.network.observer;

/**
 * Result of a RetrofitRequestManager call, on the main thread.
 */
public interface ObserverCallback<T> {

    /** The answer's data (may be null) when its code is 200. */
    void onSuccess(T data);

    /**
     * @param errorCode    the answer's code, or "-1" when the request failed
     * @param errorMessage the answer's msg, or the failure's message
     * @param refreshToken true when the server refused the token (code 401)
     */
    void onFailure(String errorCode, String errorMessage, boolean refreshToken);
}
