package com.example.ui.adapterv1.base;

import android.view.View;

/**
 * A row click or long-click, with the bound item and its position.
 */
public interface OnItemClickListener<T> {
    void onClick(View view, BaseViewHolder holder, T item, int position);

    void onLongClick(View view, BaseViewHolder holder, T item, int position);
}
