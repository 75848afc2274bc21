/*
 * Draws a rounded grey track across the whole view and, over it, a green fill covering currentNum
 * out of totalNum of the width. Each setter calls invalidate, so a change shows on the next draw.
 */
package com.example.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar showing question progress: current of total filled.
 */
public class ProgressByNumberView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private int currentNum;
    private int totalNum;

    public ProgressByNumberView(Context context) {
        this(context, null);
    }

    public ProgressByNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
        invalidate();
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        paint.setColor(0xFFE8E8E8);
        bar.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bar, radius, radius, paint);
        // With totalNum at 0 or below, only the track is drawn, and the division below is never
        // reached.
        if (totalNum > 0) {
            paint.setColor(0xFF2DB36B);
            // currentNum is capped at totalNum so the fill never extends past the track; for
            // example, a width of 300 with 3 of 10 gives 90 px.
            float done = getWidth() * Math.min(currentNum, totalNum) / (float) totalNum;
            // Only the right edge of the track rect moves, so the fill keeps the track's top,
            // bottom and corner radius.
            bar.right = done;
            canvas.drawRoundRect(bar, radius, radius, paint);
        }
    }
}
