/*
 * Builds a tip dialog from a TipDialog.Builder. The title, the message and each button show only
 * when the builder supplies them, and the button row is hidden when neither button does. The
 * builder's cancelable flag controls both the back key and taps outside the dialog. A button click
 * goes to the builder's listener with the matching BUTTON_ constant, or simply dismisses the
 * dialog when no listener was given.
 */
package com.example.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixnevel.corelib.R;

/** Title, message and up to two buttons (negative left, positive right); parts not given are hidden. */
public class CommonDialog extends Dialog {
    private final TextView titleView;

    public CommonDialog(Context context, TipDialog.Builder builder) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_dialog_tip);
        // Replaces the default window background with a transparent one, so only the inflated
        // layout draws.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
        titleView = findViewById(R.id.ui_dialog_title);
        // titleView is kept in a field so that updateTitle can change the title after
        // construction.
        updateTitle(builder.title);
        TextView messageView = findViewById(R.id.ui_dialog_message);
        messageView.setText(builder.message);
        messageView.setVisibility(TextUtils.isEmpty(builder.message) ? View.GONE : View.VISIBLE);
        boolean negative = bindButton(R.id.ui_dialog_negative, builder.negativeText, builder.negativeListener,
                BUTTON_NEGATIVE, "取消");
        boolean positive = bindButton(R.id.ui_dialog_positive, builder.positiveText, builder.positiveListener,
                BUTTON_POSITIVE, "确定");
        if (!negative && !positive) {
            findViewById(R.id.ui_dialog_buttons).setVisibility(View.GONE);
        }
    }

    /** Re-sets the title, also while the dialog shows. */
    public void updateTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    private boolean bindButton(int id, CharSequence text, final OnClickListener listener, final int which,
                               String defaultText) {
        TextView button = findViewById(id);
        // A button needs either text or a listener; with neither, it is hidden and counts as
        // absent when deciding whether to hide the button row.
        if (text == null && listener == null) {
            button.setVisibility(View.GONE);
            return false;
        }
        // A listener given without text gets the default label.
        button.setText(text != null ? text : defaultText);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(CommonDialog.this, which);
            } else {
                // A button given text but no listener still closes the dialog.
                dismiss();
            }
        });
        return true;
    }
}
