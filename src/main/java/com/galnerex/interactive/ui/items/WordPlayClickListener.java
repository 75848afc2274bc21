/*
 * Toggles the reference audio of a word row, resetting the row's buttons, stopping the bar another
 * row left running and tracking this bar in the delegate's playingProgress.
 */
package com.galnerex.interactive.ui.items;

import android.view.View;

import com.example.ui.widget.RecordProgress2;

final class WordPlayClickListener implements View.OnClickListener {
    private final WordPreviewDelegate owner;
    private final RecordProgress2 playProgress;
    private final RecordProgress2 recordProgress;
    private final RecordProgress2 myProgress;
    private final WordPreviewItem item;
    private final String audioUrl;

    private WordPlayClickListener(WordPreviewDelegate owner, RecordProgress2 playProgress, RecordProgress2 recordProgress, RecordProgress2 myProgress, WordPreviewItem item, String audioUrl) {
        this.owner = owner;
        this.playProgress = playProgress;
        this.recordProgress = recordProgress;
        this.myProgress = myProgress;
        this.item = item;
        this.audioUrl = audioUrl;
    }

    public static View.OnClickListener create(WordPreviewDelegate owner, RecordProgress2 playProgress, RecordProgress2 recordProgress, RecordProgress2 myProgress, WordPreviewItem item, String audioUrl) {
        return new WordPlayClickListener(owner, playProgress, recordProgress, myProgress, item, audioUrl);
    }

    @Override
    public void onClick(View v) {
        owner.applyButtonState(playProgress, recordProgress, myProgress, WordPreviewDelegate.NORMAL);
        // The bar another row left running stops, as its audio does below.
        if (owner.playingProgress != null && owner.playingProgress != playProgress) {
            owner.playingProgress.stop();
        }
        // Set even when this tap stops playback, so a later row toggle can still stop it.
        owner.playingProgress = playProgress;
        item.controller.stopPlayback();
        // stopPlayback above has already ended the audio, so a running bar only needs stopping.
        if (playProgress.isRunning()) {
            playProgress.stop();
            item.controller.showLoading(true);
        } else {
            // The own-recording bar is stopped so that only the reference bar runs in this row.
            myProgress.stop();
            playProgress.start();
            item.controller.playAudio(audioUrl);
            item.controller.showLoading(false);
        }
    }
}
