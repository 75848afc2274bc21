package com.example.ui.adapterv1;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Parent of the adapters; declares the holder they create (also reached as BaseAdapter.ViewHolder
 * and RecyclerAdapter.ViewHolder).
 */
public abstract class CommonAdapter extends RecyclerView.Adapter<ItemHolders.Holder> {
    public static class ViewHolder extends ItemHolders.Holder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
