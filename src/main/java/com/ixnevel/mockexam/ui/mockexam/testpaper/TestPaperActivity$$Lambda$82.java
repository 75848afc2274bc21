package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.corelib.entity.FileDownloadEntity;

/**
 * Runnable that calls _lambda$playAudioAndThreadSleep$86 with the activity and download entity
 * captured when lambdaFactory$ built it.
 */
final class TestPaperActivity$$Lambda$82 implements Runnable {
  private final TestPaperActivity activity;
  private final FileDownloadEntity entity;

  private TestPaperActivity$$Lambda$82(TestPaperActivity activity, FileDownloadEntity entity) {
    this.activity = activity;
    this.entity = entity;
  }

  @Override public void run() {
    TestPaperActivity._lambda$playAudioAndThreadSleep$86(activity, entity);
  }

  public static Runnable lambdaFactory$(TestPaperActivity activity, FileDownloadEntity entity) {
    return new TestPaperActivity$$Lambda$82(activity, entity);
  }
}
