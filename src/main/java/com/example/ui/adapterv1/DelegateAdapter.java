/*
 * A MultiTypeAdapter that switches status rows on when it is constructed and builds every row
 * holder as an ItemHolder. Its own setItemClickListener wraps a listener typed on ItemHolder in
 * the base listener and casts each holder back before passing it on. The cast holds because
 * onCreateViewHolder obtains every holder through createHolder, which is overridden here.
 */
package com.example.ui.adapterv1;

import android.view.View;

import com.example.ui.adapterv1.base.BaseViewHolder;

/** A multi-type adapter with ItemHolder rows and status rows on from the start. */
public class DelegateAdapter extends MultiTypeAdapter {

    public DelegateAdapter() {
        // This runs before any subclass constructor body, so the first status (loading or none)
        // comes from mIsFirstLoading as it stands at this point.
        initialize();
    }

    @Override
    protected ItemHolders.Holder createHolder(View view) {
        return new ItemHolder(view);
    }

    public <T> void setItemClickListener(final OnItemClickListener<T> listener) {
        setItemClickListener(new com.example.ui.adapterv1.base.OnItemClickListener<T>() {
            @Override
            public void onClick(View view, BaseViewHolder holder, T item, int position) {
                // The cast matches createHolder, which makes every holder of this adapter an
                // ItemHolder.
                listener.onClick(view, (ItemHolder) holder, item, position);
            }

            @Override
            public void onLongClick(View view, BaseViewHolder holder, T item, int position) {
                listener.onLongClick(view, (ItemHolder) holder, item, position);
            }
        });
    }

    public static class ItemHolder extends ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener<T> {
        void onClick(View v, ItemHolder holder, T entity, int position);

        void onLongClick(View v, ItemHolder holder, T entity, int position);
    }
}
