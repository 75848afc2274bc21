package com.galnerex.interactive.ui.items;

import android.view.ViewGroup;

import com.example.ui.adapterv1.BaseAdapter;
import com.example.ui.adapterv1.ItemHolders;

/**
 * TextTaskItem rows use their own index as the view type; other rows use the base type.
 */
public class InteractiveAdapter extends BaseAdapter {
    @Override
    public ItemHolders.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is used as an index into mTList. For a TextTaskItem, the delegate layout is
        // resolved again from item.index.
        Object o = mTList.get(viewType);
        ItemHolders.Holder holder = null;
        if (o instanceof TextTaskItem) {
            TextTaskItem item = (TextTaskItem) o;
            holder = super.onCreateViewHolder(parent, mItemDataDelegates.getItemViewType(mTList, item.index));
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
            TextTaskItem item = (TextTaskItem) o;
            t = item.index;
        } else {
            t = super.getItemViewType(position);
        }
        return t;
    }
}
