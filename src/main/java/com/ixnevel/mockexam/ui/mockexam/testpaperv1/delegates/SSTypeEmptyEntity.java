package com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates;

/**
 * 空白行; tag 可包着一道题, 取答案时会拆开
 */
public class SSTypeEmptyEntity {
    public Object tag;
}
