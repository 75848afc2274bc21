/*
 * Works with WordPreviewDelegate's shared state: it records its bar as the last own-recording bar
 * and resets the row's buttons before toggling.
 */
package com.galnerex.interactive.ui.items;

import android.view.View;

import com.example.ui.widget.RecordProgress2;
import com.ixnevel.corelib.utils.FileUtil;

/**
 * Toggles playback of the user's own recording.
 */
final class WordMyPlayClickListener implements View.OnClickListener {
    private final WordPreviewDelegate owner;
    private final RecordProgress2 myProgress;
    private final RecordProgress2 playProgress;
    private final RecordProgress2 recordProgress;
    private final WordPreviewItem item;

    private WordMyPlayClickListener(WordPreviewDelegate owner, RecordProgress2 myProgress, RecordProgress2 playProgress, RecordProgress2 recordProgress, WordPreviewItem item) {
        this.owner = owner;
        this.myProgress = myProgress;
        this.playProgress = playProgress;
        this.recordProgress = recordProgress;
        this.item = item;
    }

    public static View.OnClickListener create(WordPreviewDelegate owner, RecordProgress2 myProgress, RecordProgress2 playProgress, RecordProgress2 recordProgress, WordPreviewItem item) {
        return new WordMyPlayClickListener(owner, myProgress, playProgress, recordProgress, item);
    }

    @Override
    public void onClick(View v) {
        // Stored so a later row toggle can stop this bar.
        owner.myRecordProgress = myProgress;
        // All three bars become clickable again before either branch runs.
        owner.applyButtonState(playProgress, recordProgress, myProgress, WordPreviewDelegate.NORMAL);
        // Playback stops first, so a tap on a running bar only stops, and a tap on an idle one
        // replaces whatever was playing.
        item.controller.stopPlayback();
        if (myProgress.isRunning()) {
            myProgress.stop();
            // Loading is shown again once playback stops and hidden while it plays, matching the
            // bar callbacks set in bindItem.
            item.controller.showLoading(true);
        } else {
            // The bar length is read from the recording file on each start, since a new recording
            // can change it.
            long duration = FileUtil.getDuration(item.audioPath);
            myProgress.setProgressTime(duration);
            playProgress.stop();
            myProgress.start();
            item.controller.playAudio(item.audioPath);
            item.controller.showLoading(false);
        }

    }
}
