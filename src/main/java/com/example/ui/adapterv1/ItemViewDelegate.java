/*
 * Another ItemDelegate on CommonAdapter.ViewHolder rows; it declares no members.
 */
package com.example.ui.adapterv1;

public interface ItemViewDelegate extends ItemDelegate<CommonAdapter.ViewHolder> {
}
