/*
 * Reserves a gap of size px after every row except the last and paints it in color. getItemOffsets
 * makes room below each row (vertical) or to its right, and onDraw fills that same strip. Both
 * rely on hasGap, so the two always agree on which rows have a gap.
 */
package com.example.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of size px after each row but the last (below it for orientation 1 = vertical, else to its
 * right), painted in color.
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean vertical;
    private final int size;
    private final Paint paint = new Paint();

    public LinearItemDecoration(Context context, int orientation, int color, int size) {
        this.vertical = orientation == RecyclerView.VERTICAL;
        this.size = size;
        paint.setColor(color);
    }

    private boolean hasGap(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        // Uses the state's item count so the check follows the current layout pass; with 5 items,
        // positions 0 to 3 get a gap and 4 does not. A row being removed reports position -1 and
        // gets no gap.
        return position >= 0 && position < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasGap(view, parent, state)) {
            outRect.set(0, 0, vertical ? 0 : size, vertical ? size : 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A colour with alpha 0 skips painting and leaves an empty gap.
            if (paint.getAlpha() != 0 && hasGap(child, parent, state)) {
                if (vertical) {
                    // The strip starts at the child's bottom edge and is size px tall, matching
                    // the offset set in getItemOffsets.
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
                } else {
                    c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
                }
            }
        }
    }
}
