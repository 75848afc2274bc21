/*
 * The answer of submitCategoryTask: the total score, whether every category is now done, and a
 * redo flag.
 */
package com.ixnevel.corelib.core.network.service.task.entity;

/**
 * Answer of a category submit.
 */
public class XSSubmitResEntity {
    public int totalScore;
    public boolean isCompleteAll;
    private boolean redo;

    public boolean isRedo() {
        return redo;
    }
}
