/*
 * A CountDownLatch that can only be created through the static instance factory, because its
 * constructor is private; it adds no behavior of its own.
 */
package com.ixnevel.mockexam.utils;

import java.util.concurrent.CountDownLatch;

/**
 * 让工作线程等到用户答复对话框的计数锁
 */
public class CountDownLatchWithTag extends CountDownLatch {

    private CountDownLatchWithTag(int count) {
        super(count);
    }

    public static CountDownLatchWithTag instance(int count) {
        return new CountDownLatchWithTag(count);
    }
}
