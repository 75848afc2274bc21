/*
 * An ItemDelegate bound to CommonAdapter.ViewHolder, with nothing added to it.
 */
package com.example.ui.adapterv1;

public interface ItemTypeHandler extends ItemDelegate<CommonAdapter.ViewHolder> {
}
