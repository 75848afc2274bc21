/*
 * A fixed help dialog that fills a TipDialog.Builder with a title, a message and a positive-button
 * text, then hands it to CommonDialog.
 */
package com.example.ui.widget.dialog;

import android.content.Context;

/** The help of the paragraph reading screen. */
public class QuestionDialog extends CommonDialog {

    public QuestionDialog(Context context) {
        super(context, preset(context));
    }

    private static TipDialog.Builder preset(Context context) {
        TipDialog.Builder builder = TipDialog.builder(context).setTitle("答题说明")
                .setMessage("先听本段原文，播完后自动开始录音，请朗读本段；读完点击录音按钮结束，评分后进入下一段。");
        // The field is set directly because the Builder's only setter for this text takes a
        // resource id.
        builder.positiveText = "知道了";
        return builder;
    }
}
