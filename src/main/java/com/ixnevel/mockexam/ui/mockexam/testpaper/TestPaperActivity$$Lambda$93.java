package com.ixnevel.mockexam.ui.mockexam.testpaper;

/**
 * Runnable that only calls _lambda$null$71 on the captured activity.
 */
final class TestPaperActivity$$Lambda$93 implements Runnable {
  private final TestPaperActivity activity;

  private TestPaperActivity$$Lambda$93(TestPaperActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    TestPaperActivity._lambda$null$71(activity);
  }

  public static Runnable lambdaFactory$(TestPaperActivity activity) {
    return new TestPaperActivity$$Lambda$93(activity);
  }
}
