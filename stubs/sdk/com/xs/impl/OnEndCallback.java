/*
 * Stand-in for the vendor's speech-evaluation SDK (com.xs.impl): the end of each evaluation.
 */
package com.xs.impl;

import com.engine.EvalResult;

public interface OnEndCallback {
    /** Code 0: the evaluation gave its result; any other code: it failed. */
    void onEnd(EvalResult result);
}
