/*
 * Stand-in for the vendor's speech-evaluation SDK (com.xs): the engine's callback interfaces.
 */
package com.xs;

import org.json.JSONObject;

public abstract class BaseSingEngine {

    public interface EvalReturnTokenIdCallback {
        /** The token of a live recording, given when it starts. */
        void onGetEvalTokenId(String tokenId);
    }

    public interface OnRestartListener {
        void onStartChangeUrl();

        void onEndChangeUrl();
    }

    public interface ResultListener {
        void onBegin();

        void onResult(JSONObject result);

        /** Error of the engine's configuration (e.g. no app key), reported by createEngine. */
        @Deprecated
        void onEnd(int errorNo, String msg);

        void onUpdateVolume(int volume);

        void onFrontVadTimeOut();

        void onBackVadTimeOut();

        void onRecordingBuffer(byte[] pcm, int pos);

        void onRecordLengthOut();

        void onReady();

        void onPlayCompeleted();

        void onRecordStop();
    }
}
