/*
 * Declares the calls a score detail screen accepts. It receives the score detail and the redo
 * result, and it switches the pull-to-refresh indicator, the loading dialog and the load-failure
 * layout. XSRecordDetailActivity implements it.
 */
package com.galnerex.task.ui.contract;

import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.service.task.entity.XSCompleteWorkScoreDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSRedoEntity;

public interface RecordDetailView extends IUIOption {
    /**
     * 显示成绩详情
     *
     * @param entity 成绩详情单
     */
    void showScoreDetail(XSCompleteWorkScoreDetailEntity entity);

    /**
     * 显示重做结果
     *
     * @param entity RedoEntity
     */
    void showRedoResult(XSRedoEntity entity);

    /**
     * 隐藏RefreshView
     */
    void hideRefresh();

    /**
     * 隐藏loading对话框
     */
    void dismissLoading();

    /**
     * 显示loading对话框
     */
    void showLoading();

    /**
     * 根据网络状态显示加载失败布局
     */
    void retryLoad();
}
