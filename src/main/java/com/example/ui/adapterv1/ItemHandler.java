/*
 * An ItemDelegate fixed to CommonAdapter.ViewHolder rows, adding no methods.
 */
package com.example.ui.adapterv1;

public interface ItemHandler extends ItemDelegate<CommonAdapter.ViewHolder> {
}
