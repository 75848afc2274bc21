package com.example.ui.adapterv1;

import android.view.View;

import com.example.ui.adapterv1.base.BaseViewHolder;

public class ItemHolders {
    /**
     * The holder type of every adapter here; the other holder names are subclasses of it.
     */
    public static class Holder extends BaseViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
