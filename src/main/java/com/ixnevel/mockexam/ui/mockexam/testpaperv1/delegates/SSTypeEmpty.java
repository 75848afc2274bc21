/*
 * Draws the blank row that ends each paper's row list: it inflates item_tp_empty and binds
 * nothing, so it never casts the item.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates;

import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.ItemHolders;
import com.ixnevel.mockexam.R;

import java.util.List;

public class SSTypeEmpty implements ItemDelegate {

    @Override
    public void handlerWayForItem(Object item, ItemHolders.Holder holder, int position) {
    }

    @Override
    public int getItemType(List list, int position) {
        return R.layout.item_tp_empty;
    }
}
