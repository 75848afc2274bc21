package com.galnerex.task.ui.contract;

import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.service.task.entity.XSFinishWorkList;

/**
 * Contract the presenter drives for the work record list. The activity implements it and hands
 * itself back from getUIOperational.
 */
public interface WorkRecordView extends IUIOption {
    /**
     * 显示第一页作业记录
     */
    void showWorkList(XSFinishWorkList list);

    /**
     * 隐藏RefreshView
     */
    void hideRefresh();

    /**
     * 根据网络状态显示加载失败布局
     */
    void showLoadError();

    /**
     * 追加一条作业记录(加载更多)
     */
    void addWorkItem(XSFinishWorkList.DataBean bean);
}
