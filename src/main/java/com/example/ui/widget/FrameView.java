package com.example.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The play animation of a paragraph: setDuration starts it for the length of the paragraph's
 * audio; when it ends (the record point) the listener's onFramePlayRecord runs.
 */
public class FrameView extends TimedImageView {
    private AudioListener listener;

    public FrameView(Context context) {
        this(context, null);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    public void setDuration(long durationMs) {
        duration = durationMs;
        play();
    }

    public boolean isPlaying() {
        return isRunning();
    }

    @Override
    protected void onTimeUp() {
        if (listener != null) {
            listener.onFramePlayRecord();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFallback(canvas, isPlaying() ? 0xFF3F8EF0 : 0xFFC1C1C1);
        super.onDraw(canvas);
        if (isPlaying()) {
            drawRing(canvas, 0xFF3F8EF0, 360 * fraction);
        }
    }

    public interface AudioListener {
        void onFramePlayRecord();
    }
}
