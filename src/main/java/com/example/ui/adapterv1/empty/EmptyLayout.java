package com.example.ui.adapterv1.empty;

import android.widget.TextView;

/**
 * Builds the adapter's empty-state view from a config.
 */
public class EmptyLayout {

    public static EmptyLayout create() {
        return new EmptyLayout();
    }

    public void bind(TextView titleView, EmptyLayoutConfig config) {
        if (config.titleResId != 0) {
            titleView.setText(config.titleResId);
        }
    }
}
