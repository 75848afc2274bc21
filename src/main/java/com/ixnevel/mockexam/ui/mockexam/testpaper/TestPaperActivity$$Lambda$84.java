package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.v0.testpager.TestPaperEntity;

/**
 * Captures a session id, a file path and a test paper entity at creation. run() hands them, with
 * the activity, to _lambda$startEvaluating$88.
 */
final class TestPaperActivity$$Lambda$84 implements Runnable {
  private final TestPaperActivity activity;
  private final String sessionId;
  private final String filePath;
  private final TestPaperEntity entity;

  private TestPaperActivity$$Lambda$84(TestPaperActivity activity, String sessionId, String filePath, TestPaperEntity entity) {
    this.activity = activity;
    this.sessionId = sessionId;
    this.filePath = filePath;
    this.entity = entity;
  }

  @Override public void run() {
    TestPaperActivity._lambda$startEvaluating$88(activity, sessionId, filePath, entity);
  }

  /**
   * The constructor is private, so this is the only way to build one.
   */
  public static Runnable lambdaFactory$(TestPaperActivity activity, String sessionId, String filePath, TestPaperEntity entity) {
    return new TestPaperActivity$$Lambda$84(activity, sessionId, filePath, entity);
  }
}
