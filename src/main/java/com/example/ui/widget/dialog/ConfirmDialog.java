/*
 * The dialog that TipDialog.Builder.build makes; its constructor passes the context and the
 * builder itself on to CommonDialog.
 */
package com.example.ui.widget.dialog;

import android.content.Context;

/** The dialog TipDialog's builders build. */
public class ConfirmDialog extends CommonDialog {

    public ConfirmDialog(Context context, TipDialog.Builder builder) {
        super(context, builder);
    }
}
