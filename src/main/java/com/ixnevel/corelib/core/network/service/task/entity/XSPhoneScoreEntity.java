package com.ixnevel.corelib.core.network.service.task.entity;

/**
 * Score of one phone of an evaluated word.
 */
public class XSPhoneScoreEntity {
    public String achar;
    public double score;
}
