/*
 * Handles a tap on a word row's body: unless a score callback is missing or the last toggled row
 * is recording, it hands the row to the controller's selectItem and stops every playback bar the
 * delegate tracks.
 */
package com.galnerex.interactive.ui.items;

import android.view.View;
import android.widget.LinearLayout;

import com.example.ui.widget.RecordProgress2;

final class WordToggleClickListener implements View.OnClickListener {
    private final WordPreviewDelegate owner;
    private final RecordProgress2 progress;
    private final WordPreviewItem item;
    private final int position;
    private final LinearLayout layout;

    private WordToggleClickListener(WordPreviewDelegate owner, RecordProgress2 progress, WordPreviewItem item, int position, LinearLayout layout) {
        this.owner = owner;
        this.progress = progress;
        this.item = item;
        this.position = position;
        this.layout = layout;
    }

    public static View.OnClickListener create(WordPreviewDelegate owner, RecordProgress2 progress, WordPreviewItem item, int position, LinearLayout layout) {
        return new WordToggleClickListener(owner, progress, item, position, layout);
    }

    @Override
    public void onClick(View v) {
        // Blocking the toggle while the last toggled row records keeps a recording from being left
        // behind in an unselected row.
        if (owner.scoreCallback == null || (owner.recordingProgress != null && owner.recordingProgress.isRecording())) {
            return;
        } else {
            // This row's record bar becomes the one the next toggle checks.
            owner.recordingProgress = progress;
            // The button row's current visibility, VISIBLE or GONE as bindItem set it, is passed
            // along with the position and item.
            item.controller.selectItem(position, item, layout.getVisibility());
            item.controller.stopPlayback();
            // Bars started from any row are stopped along with the controller's playback.
            if (owner.playingProgress != null) {
                owner.playingProgress.stop();
            }
            if (owner.myRecordProgress != null) {
                owner.myRecordProgress.stop();
            }
        }


    }


}
