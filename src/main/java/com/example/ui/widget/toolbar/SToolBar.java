package com.example.ui.widget.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevel.corelib.R;

/**
 * The title bar: a back part on the left, the title in the centre and an optional part on the
 * right (hidden until it gets a text or a listener). Each setter replaces the earlier listener.
 */
public class SToolBar extends RelativeLayout {
    private final TextView left;
    private final TextView center;
    private final TextView right;

    public SToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ui_toolbar, this, true);
        left = findViewById(R.id.ui_toolbar_left);
        center = findViewById(R.id.ui_toolbar_center);
        right = findViewById(R.id.ui_toolbar_right);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SToolBar);
        center.setText(a.getText(R.styleable.SToolBar_android_title));
        a.recycle();
        if (getBackground() == null) {
            setBackgroundColor(0xFFFFFFFF);
        }
    }

    public void setLeftClickListener(OnLeftClickListener listener) {
        left.setOnClickListener(listener);
    }

    /** A right part without a text of its own is the help button. */
    public void setRightClickListener(OnRightClickListener listener) {
        if (TextUtils.isEmpty(right.getText())) {
            setRightTxt("帮助");
        }
        right.setOnClickListener(listener);
    }

    public void setCenterClickListener(final OnCenterClickListener listener) {
        center.setOnClickListener(listener == null ? null : v -> listener.onCenterClick(v));
    }

    public void setCenterTxt(String text) {
        center.setText(text);
    }

    public void setCenterTxt(int textRes) {
        center.setText(textRes);
    }

    public void setRightTxt(String text) {
        right.setText(text);
        right.setVisibility(VISIBLE);
    }

    public void setRightVisibility(int visibility) {
        right.setVisibility(visibility);
    }

    public interface OnLeftClickListener extends View.OnClickListener {
    }

    public interface OnRightClickListener extends View.OnClickListener {
    }

    public interface OnCenterClickListener {
        void onCenterClick(View view);
    }
}
