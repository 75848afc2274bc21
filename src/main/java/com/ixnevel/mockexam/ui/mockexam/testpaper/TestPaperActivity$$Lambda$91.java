package com.ixnevel.mockexam.ui.mockexam.testpaper;

/**
 * Runnable that only calls _lambda$null$77 on the captured activity.
 */
final class TestPaperActivity$$Lambda$91 implements Runnable {
  private final TestPaperActivity activity;

  private TestPaperActivity$$Lambda$91(TestPaperActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    TestPaperActivity._lambda$null$77(activity);
  }

  public static Runnable lambdaFactory$(TestPaperActivity activity) {
    return new TestPaperActivity$$Lambda$91(activity);
  }
}
