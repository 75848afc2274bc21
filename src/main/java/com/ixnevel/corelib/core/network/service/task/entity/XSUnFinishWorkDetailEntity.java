package com.ixnevel.corelib.core.network.service.task.entity;

import java.util.List;

/**
 * A homework task to do: the task, its categories and the resource urls to download.
 */
public class XSUnFinishWorkDetailEntity {
    public Task task;
    public List<CategoryBean> category;
    public List<String> urls;

    public static class Task {
        private String id;
        private String task_id;
        private String astring;

        public String getId() {
            return id;
        }

        public String getTask_id() {
            return task_id;
        }

        /** The task's title. */
        public String getAstring() {
            return astring;
        }
    }

    public static class CategoryBean {
        public int category;
        public String name;
        /** Number of questions. */
        public int quantity;
        /** 1 = done (score shown). */
        public int state;
        public String score;
        public String memo;
        /** The questions, as JSON text: {"content":[...]}. */
        public String content;
    }
}
