package com.ixnevel.corelib.core.network.service.task.entity;

/**
 * Answer of a redo: the new result id.
 */
public class XSRedoEntity {
    private String result_id;

    public String getResult_id() {
        return result_id;
    }
}
