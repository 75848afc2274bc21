package com.example.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A play / record button; its ring fills over the progress time. start() reports onProgressStart,
 * the time running out onProgressEnd (stop and reset report nothing). Loading (complete /
 * startLoading) shows an amber ring until reset or stopLoading.
 */
public class RecordProgress2 extends TimedImageView {
    private ProgressCallback callback;
    private boolean loading;
    private ImageState imageState = ImageState.NORMAL;

    public RecordProgress2(Context context) {
        this(context, null);
    }

    public RecordProgress2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The duration must be set before the progress starts. */
    public void setProgressTime(long durationMs) {
        duration = durationMs;
    }

    public void setContinuedTime(long durationMs) {
        setProgressTime(durationMs);
    }

    public void start() {
        loading = false;
        play();
        if (callback != null) {
            callback.onProgressStart();
        }
    }

    public void startProgress() {
        start();
    }

    public void stopProgress() {
        stop();
    }

    /** Clears loading and progress. */
    public void reset() {
        loading = false;
        stop();
    }

    public void resetProgress() {
        reset();
    }

    /** A recording was finished: shows loading while it is scored. */
    public void complete() {
        startLoading();
    }

    public void startLoading() {
        loading = true;
        invalidate();
    }

    public void stopLoading() {
        loading = false;
        invalidate();
    }

    /** Running, or still waiting for the recording's score. */
    public boolean isRecording() {
        return isRunning() || loading;
    }

    /** NORMAL: the usual look; UNNORMAL: the faded, disabled look. */
    public void setImageResouce(ImageState state) {
        imageState = state;
        setImageAlpha(state == ImageState.NORMAL ? 255 : 80);
        invalidate();
    }

    public void setProgressCallbackListener(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onTimeUp() {
        if (callback != null) {
            callback.onProgressEnd();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFallback(canvas, imageState == ImageState.NORMAL ? 0xFF2DB36B : 0xFFC1C1C1);
        super.onDraw(canvas);
        if (loading) {
            drawRing(canvas, 0xFFFFA000, 360);
        } else if (isRunning()) {
            drawRing(canvas, 0xFFE8E8E8, 360);
            drawRing(canvas, 0xFF2DB36B, 360 * fraction);
        }
    }

    public enum ImageState {
        NORMAL, UNNORMAL
    }

    public interface ProgressCallback {
        void onProgressStart();

        void onProgressEnd();
    }
}
