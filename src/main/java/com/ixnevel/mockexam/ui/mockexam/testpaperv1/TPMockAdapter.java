/*
 * A BaseAdapter whose row kinds are drawn by registered SSType delegates; getAllData exposes the
 * backing row list.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1;

import com.example.ui.adapterv1.BaseAdapter;

import java.util.List;

/**
 * 试卷列表: 每类题目实体由注册的 SSType* 绘制
 */
public class TPMockAdapter extends BaseAdapter {

    @SuppressWarnings("unchecked")
    public List<Object> getAllData() {
        return mTList;
    }
}
