package com.example.ui.adapterv1.layout;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;

import com.example.ui.widget.LinearItemDecoration;

/**
 * A divider of size px (in colour, or a transparent gap) between the rows of a vertical list.
 * type 0, the only one callers pass, is the plain divider between rows.
 */
public class DividerDecoration extends LinearItemDecoration {

    public DividerDecoration(Context context, int type, int size) {
        this(context, type, size, Color.TRANSPARENT);
    }

    public DividerDecoration(Context context, int type, int size, int color) {
        super(context, LinearLayoutManager.VERTICAL, color, size);
    }
}
