package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.view.View;

import com.ixnevel.mockexam.entity.v0.testpager.TestPaperEntity;

/**
 * Captures an entity, a flag and a view. run() forwards them, with the activity, to
 * _lambda$startEvaluating$93 in that order.
 */
final class TestPaperActivity$$Lambda$89 implements Runnable {
  private final TestPaperActivity activity;
  private final TestPaperEntity entity;
  private final boolean flag;
  private final View view;

  private TestPaperActivity$$Lambda$89(TestPaperActivity activity, TestPaperEntity entity, boolean flag, View view) {
    this.activity = activity;
    this.entity = entity;
    this.flag = flag;
    this.view = view;
  }

  @Override public void run() {
    TestPaperActivity._lambda$startEvaluating$93(activity, entity, flag, view);
  }

  public static Runnable lambdaFactory$(TestPaperActivity activity, TestPaperEntity entity, boolean flag, View view) {
    return new TestPaperActivity$$Lambda$89(activity, entity, flag, view);
  }
}
