package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

/**
 * Holds an activity, a view, a position and a colour index. run() passes all four, unchanged, to
 * _lambda$updateViewColor$87.
 */
final class TestPaperActivity$$Lambda$83 implements Runnable {
  private final TestPaperActivity activity;
  private final View view;
  private final int position;
  private final int colorIndex;

  private TestPaperActivity$$Lambda$83(TestPaperActivity activity, View view, int position, int colorIndex) {
    this.activity = activity;
    this.view = view;
    this.position = position;
    this.colorIndex = colorIndex;
  }

  @Override public void run() {
    TestPaperActivity._lambda$updateViewColor$87(activity, view, position, colorIndex);
  }

  public static Runnable lambdaFactory$(TestPaperActivity activity, View view, int position, int colorIndex) {
    return new TestPaperActivity$$Lambda$83(activity, view, position, colorIndex);
  }
}
