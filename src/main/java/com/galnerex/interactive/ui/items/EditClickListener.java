/*
 * Handles the edit icon of a read-only dictation row: once the owner has a listener, it detaches
 * the owner's tracked text watcher and reports the row position so the host can switch that row to
 * editing.
 */
package com.galnerex.interactive.ui.items;

import android.view.View;

final class EditClickListener implements View.OnClickListener {
    private final InputTaskDelegate owner;
    private final int position;

    private EditClickListener(InputTaskDelegate owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public static View.OnClickListener create(InputTaskDelegate owner, int position) {
        return new EditClickListener(owner, position);
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            // The watcher is removed before the host is told, so text changes made while it reacts
            // no longer reach the item.
            owner.clearWatchers();
            owner.listener.onEditClick(position);
        }
    }
}
