package com.ixnevel.corelib.core.network.service.task.entity;

/**
 * One word or sentence of a speaking task.
 */
public class XSUnFinishWordEntity {
    public String id;
    public String astring;
    public String sense1;
    public String sense;
    public String soundEngUrl;
}
