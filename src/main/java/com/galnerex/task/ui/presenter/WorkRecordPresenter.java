/*
 * Requests pages of finished homework on an io thread and hands them to WorkRecordView on the main
 * thread. The page field is the only state kept between calls, and it moves forward only after a
 * response that carries rows. A failed or empty load-more can therefore be repeated for the same
 * page. Errors and responses without a list show the load error view.
 */
package com.galnerex.task.ui.presenter;

import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSFinishWorkList;
import com.ixnevel.corelib.entity.BaseEntity;
import com.galnerex.task.ui.contract.WorkRecordView;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 做题记录: pages through the finished homework.
 */
public class WorkRecordPresenter extends XSCommonPresenter<WorkRecordView> {

    /**
     * The last page received. Page numbers start at 1.
     */
    private int page;

    /**
     * Page one goes to showWorkList. A later page is appended row by row, and an empty one keeps
     * the page number, so the next load-more asks for it again.
     */
    public void loadWorkRecords(final boolean firstPage) {
        // The requested page is fixed when the call is made. For example, after page 3 a load-more
        // asks for page 4. Before any first page has arrived, page is 0, so a load-more asks for
        // page 1.
        final int next = firstPage ? 1 : page + 1;
        Map<String, Object> params = new HashMap<>();
        params.put("page", next);
        Api.instance().getTaskService().getFinishWorkList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<XSFinishWorkList>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseEntity<XSFinishWorkList> entity) {
                        if (!isAttached()) return;
                        XSFinishWorkList list = entity.data;
                        // A missing list counts as a failure and leaves page unchanged. An empty
                        // first page still reaches showWorkList.
                        if (list == null || list.data == null) {
                            mUIOption.showLoadError();
                            return;
                        }
                        if (firstPage) {
                            // A first-page response sets page back to 1 whatever was loaded
                            // before, so a reload from page one restarts the paging.
                            page = next;
                            mUIOption.showWorkList(list);
                        } else if (!list.data.isEmpty()) {
                            page = next;
                            for (XSFinishWorkList.DataBean bean : list.data) {
                                mUIOption.addWorkItem(bean);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (!isAttached()) return;
                        mUIOption.showLoadError();
                        mUIOption.hideRefresh();
                    }

                    @Override
                    public void onComplete() {
                        if (isAttached()) mUIOption.hideRefresh();
                    }
                });
    }
}
