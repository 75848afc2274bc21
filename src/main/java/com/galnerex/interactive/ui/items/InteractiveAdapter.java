package com.galnerex.interactive.ui.items;

import android.view.ViewGroup;

import com.example.ui.adapterv1.BaseAdapter;
import com.example.ui.adapterv1.ItemHolders;

/**
 * TextTaskItem rows use their own position as the view type; other rows use the base type.
 */
public class InteractiveAdapter extends BaseAdapter {
    @Override
    public ItemHolders.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A TextTaskItem's viewType is its position in mTList, whose delegate layout is resolved
        // again; other types are layout ids, no position.
        Object o = viewType < mTList.size() ? mTList.get(viewType) : null;
        ItemHolders.Holder holder = null;
        if (o instanceof TextTaskItem) {
            holder = super.onCreateViewHolder(parent, mItemDataDelegates.getItemViewType(mTList, viewType));
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = mTList.get(position);
        int t = 0;
        if (o instanceof TextTaskItem) {
            t = position;
        } else {
            t = super.getItemViewType(position);
        }
        return t;
    }
}
