package com.example.ui.widget.dialog;

import android.content.Context;

/** Shown while resources download; back (not a tap outside) closes it. */
public class CacheDialog extends ConfirmDialog {

    public CacheDialog(Context context) {
        super(context, TipDialog.builder(context).setTitle("正在下载资源…").setMessage("首次作答需要缓存音频资源，请稍候"));
        setCanceledOnTouchOutside(false);
    }
}
