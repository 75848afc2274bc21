package com.example.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The mock exam's recording countdown: RecordProgress2 under its older name. */
public class RecordProgress extends RecordProgress2 {

    public RecordProgress(Context context) {
        super(context);
    }

    public RecordProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
