package com.galnerex.interactive.ui.items;

import android.view.View;

import com.example.ui.widget.RecordProgress2;
import com.ixnevel.corelib.utils.FileUtil;

/**
 * Toggles playback of the user's own recording. Going by the create call, playProgress holds myRp,
 * recordProgress holds playRp and myProgress holds recordRp.
 */
final class WordMyPlayClickListener implements View.OnClickListener {
    private final WordPreviewDelegate owner;
    private final RecordProgress2 playProgress;
    private final RecordProgress2 recordProgress;
    private final RecordProgress2 myProgress;
    private final WordPreviewItem item;

    private WordMyPlayClickListener(WordPreviewDelegate owner, RecordProgress2 playProgress, RecordProgress2 recordProgress, RecordProgress2 myProgress, WordPreviewItem item) {
        this.owner = owner;
        this.playProgress = playProgress;
        this.recordProgress = recordProgress;
        this.myProgress = myProgress;
        this.item = item;
    }

    public static View.OnClickListener create(WordPreviewDelegate owner, RecordProgress2 playProgress, RecordProgress2 recordProgress, RecordProgress2 myProgress, WordPreviewItem item) {
        return new WordMyPlayClickListener(owner, playProgress, recordProgress, myProgress, item);
    }

    @Override
    public void onClick(View v) {
        owner.myRecordProgress = playProgress;
        owner.applyButtonState(recordProgress, myProgress, playProgress, WordPreviewDelegate.NORMAL);
        item.controller.stopPlayback();
        if (playProgress.isRunning()) {
            playProgress.stop();
            item.controller.showLoading(true);
        } else {
            // The duration is read at click time, since the recording file may have changed after
            // bind.
            long duration = FileUtil.getDuration(item.audioPath);
            playProgress.setProgressTime(duration);
            // Stops the reference-audio bar so only one bar runs.
            recordProgress.stop();
            playProgress.start();
            item.controller.playAudio(item.audioPath);
            item.controller.showLoading(false);
        }

    }
}
