/*
 * Holds the answer of getScoreDetail in TaskService, wrapped in BaseEntity: one task summary with
 * its numeric score, teacher memo and redo flag, and a list of per-category rows. Fields are
 * filled from the JSON by their names and only read back through getters, so the field names must
 * match the server's keys.
 */
package com.ixnevel.corelib.core.network.service.task.entity;

import java.util.List;

/**
 * A finished homework's scores: the task with its score, memo and redo flag, and its categories.
 */
public class XSCompleteWorkScoreDetailEntity {
    private TaskBean task;
    private List<CategoryBean> category;

    public TaskBean getTask() {
        return task;
    }

    public List<CategoryBean> getCategory() {
        return category;
    }

    public static class TaskBean {
        private int score;
        private String memo;
        private int redo;

        public int getScore() {
            return score;
        }

        /** The teacher's comment. */
        public String getMemo() {
            return memo;
        }

        /** 1 = the task may be redone. */
        public int getRedo() {
            return redo;
        }
    }

    public static class CategoryBean {
        private String state;
        /**
         * Unlike the task's int score, a category's score arrives as text; XSNumberFormatUtils
         * turns null, empty or unparsable text into 0.
         */
        private String score;
        private String name;
        private String category;
        private String task_id;

        public String getState() {
            return state;
        }

        public String getScore() {
            return score;
        }

        public String getName() {
            return name;
        }

        public String getCategory() {
            return category;
        }

        public String getTask_id() {
            return task_id;
        }
    }
}
