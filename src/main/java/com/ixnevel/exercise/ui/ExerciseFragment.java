/*
 * A tab page titled 练习 that adds nothing but the title it passes to TabPageFragment.
 */
package com.ixnevel.exercise.ui;

import com.galnerex.common.TabPageFragment;

/**
 * 「练习」tab.
 */
public class ExerciseFragment extends TabPageFragment {
    public ExerciseFragment() {
        super("练习");
    }

    public static ExerciseFragment newInstance() {
        return new ExerciseFragment();
    }
}
