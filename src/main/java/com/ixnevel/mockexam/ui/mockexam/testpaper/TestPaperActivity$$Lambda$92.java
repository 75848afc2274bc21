package com.ixnevel.mockexam.ui.mockexam.testpaper;

/**
 * Runnable that only calls _lambda$null$78 on the captured activity.
 */
final class TestPaperActivity$$Lambda$92 implements Runnable {
  private final TestPaperActivity activity;

  private TestPaperActivity$$Lambda$92(TestPaperActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    TestPaperActivity._lambda$null$78(activity);
  }

  public static Runnable lambdaFactory$(TestPaperActivity activity) {
    return new TestPaperActivity$$Lambda$92(activity);
  }
}
