package com.example.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon with a ring that fills over a set time. When the time is up onTimeUp() runs; with
 * auto-cancel on (the default) the view stops itself first, otherwise it stays full and running
 * until stop().
 */
public abstract class TimedImageView extends ImageView {
    private static final long FRAME_MS = 40;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected long duration;
    protected float fraction;
    private long startAt;
    private boolean running;
    private boolean autoCancel = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startAt;
            if (elapsed < duration) {
                fraction = elapsed / (float) duration;
                invalidate();
                handler.postDelayed(this, FRAME_MS);
                return;
            }
            fraction = 1f;
            if (autoCancel) {
                running = false;
                fraction = 0f;
            }
            invalidate();
            onTimeUp();
        }
    };

    public TimedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    /** (Re)starts the timer from zero. */
    protected void play() {
        handler.removeCallbacks(tick);
        running = true;
        fraction = 0f;
        startAt = SystemClock.uptimeMillis();
        handler.post(tick);
        invalidate();
    }

    /** Stops the timer without reporting the end. */
    public void stop() {
        handler.removeCallbacks(tick);
        running = false;
        fraction = 0f;
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    protected abstract void onTimeUp();

    /** Draws an arc of the ring from the top, sweep degrees clockwise. */
    protected void drawRing(Canvas canvas, int color, float sweep) {
        float half = paint.getStrokeWidth() / 2;
        ring.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvas.drawArc(ring, -90, sweep, false, paint);
    }

    /** Without an icon: a filled circle in color with the content description as its word. */
    protected void drawFallback(Canvas canvas, int color) {
        if (getDrawable() == null) {
            float x = getWidth() / 2f, y = getHeight() / 2f, r = Math.min(x, y);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(x, y, r * 0.75f, paint);
            if (getContentDescription() != null) {
                paint.setColor(0xFFFFFFFF);
                paint.setTextSize(r / 2);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(getContentDescription().toString(), x, y + r / 6, paint);
            }
        }
    }
}
