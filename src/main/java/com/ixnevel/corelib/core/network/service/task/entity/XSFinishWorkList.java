package com.ixnevel.corelib.core.network.service.task.entity;

import java.util.List;

/**
 * A page of the homework records.
 */
public class XSFinishWorkList {
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String astring;
        public String exaEnddate;
        public String memo;
        public String startDate;
        public String completed;
        public String scoreStatus;
        /** Seconds left until grading ends. */
        public int countDown;
        public String score;
        /** "0" for homework, else the mock exam paper. */
        public String pagerId;
    }
}
