package com.example.ui.adapterv1;

import java.util.List;

/**
 * Draws the rows of one item class: getItemType gives the row's layout id, handlerWayForItem
 * binds the item to the row.
 */
public interface ItemDelegate<H extends ItemHolders.Holder> {
    void handlerWayForItem(Object item, H holder, int position);

    int getItemType(List list, int position);
}
