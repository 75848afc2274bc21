/*
 * Submits the text typed into a dictation row: once the owner has a listener, it detaches the
 * tracked watcher and passes the row position with the EditText's current text.
 */
package com.galnerex.interactive.ui.items;

import android.view.View;
import android.widget.EditText;

final class OkClickListener implements View.OnClickListener {
    private final InputTaskDelegate owner;
    private final int position;
    private final EditText input;

    private OkClickListener(InputTaskDelegate owner, int position, EditText input) {
        this.owner = owner;
        this.position = position;
        this.input = input;
    }

    public static View.OnClickListener create(InputTaskDelegate owner, int position, EditText input) {
        return new OkClickListener(owner, position, input);
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.clearWatchers();
            // The text is read from the EditText at tap time, not from item.inputText.
            owner.listener.onSubmit(position, input.getText().toString());
        }
    }
}
