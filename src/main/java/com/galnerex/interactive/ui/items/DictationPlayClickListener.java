/*
 * Toggles audio playback for one dictation row through the owning InputTaskDelegate's listener,
 * and stops the bar another row left running before a new one starts, using the owner's shared
 * playingProgress field. A tap does nothing until the owner has a listener set.
 */
package com.galnerex.interactive.ui.items;

import android.view.View;

import com.example.ui.widget.RecordProgress2;

final class DictationPlayClickListener implements View.OnClickListener {
    private final InputTaskDelegate owner;
    private final RecordProgress2 progress;
    private final DictationItem item;

    private DictationPlayClickListener(InputTaskDelegate owner, RecordProgress2 progress, DictationItem item) {
        this.owner = owner;
        this.progress = progress;
        this.item = item;
    }

    public static View.OnClickListener create(InputTaskDelegate owner, RecordProgress2 progress, DictationItem item) {
        return new DictationPlayClickListener(owner, progress, item);
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            // A running bar means this row is playing, so the tap stops it; playingProgress keeps
            // pointing at this bar afterwards.
            if (progress.isRunning()) {
                owner.listener.onStop();
                progress.stop();
            } else {
                // The last started bar, which can be this row's own after it has ended, is stopped
                // and the listener told to stop before the new audio starts.
                if (owner.playingProgress != null) {
                    owner.playingProgress.stop();
                    owner.listener.onStop();
                }
                owner.listener.onPlayAudio(item.audioPath);
                progress.start();
                owner.playingProgress = progress;
            }
        }
    }
}
