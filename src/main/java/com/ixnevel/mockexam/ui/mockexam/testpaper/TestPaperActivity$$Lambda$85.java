package com.ixnevel.mockexam.ui.mockexam.testpaper;

/**
 * Runnable that only calls _lambda$startEvaluating$89 on the captured activity.
 */
final class TestPaperActivity$$Lambda$85 implements Runnable {
  private final TestPaperActivity activity;

  private TestPaperActivity$$Lambda$85(TestPaperActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    TestPaperActivity._lambda$startEvaluating$89(activity);
  }

  public static Runnable lambdaFactory$(TestPaperActivity activity) {
    return new TestPaperActivity$$Lambda$85(activity);
  }
}
