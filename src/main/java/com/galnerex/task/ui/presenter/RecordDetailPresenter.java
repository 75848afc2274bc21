/*
 * Fetches the score detail of one result on an io thread and delivers it to RecordDetailView on
 * the main thread; it also asks the server to redo that result. loadScoreDetail stores the result
 * id that redo and getResultId read, so redo depends on an earlier load. Each callback checks
 * isAttached first, because a response can arrive after the view has been detached.
 */
package com.galnerex.task.ui.presenter;

import com.galnerex.interactive.request.RequestParams;
import com.galnerex.task.ui.contract.RecordDetailView;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSCompleteWorkScoreDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSRedoEntity;
import com.ixnevel.corelib.entity.BaseEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 成绩详情: loads the score detail of one result and asks the server for a redo.
 */
public class RecordDetailPresenter extends XSCommonPresenter<RecordDetailView> {

    /**
     * The result id last loaded; the category rows pass it on when they open a task.
     */
    private String resultId;

    public String getResultId() {
        return resultId;
    }

    /**
     * Shows the detail, or the failed view when there is none. The refresh spinner always stops.
     */
    public void loadScoreDetail(String resultId) {
        // The id is stored before the request is sent, so redo and getResultId return it even when
        // the load fails.
        this.resultId = resultId;
        Api.instance().getTaskService().getScoreDetail(RequestParams.buildResultIdParams(resultId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<XSCompleteWorkScoreDetailEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseEntity<XSCompleteWorkScoreDetailEntity> entity) {
                        if (!isAttached()) return;
                        // A response without data counts as a failure and gets retryLoad. The
                        // spinner then stops in onComplete.
                        if (entity.data != null) {
                            mUIOption.showScoreDetail(entity.data);
                        } else {
                            mUIOption.retryLoad();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isAttached()) return;
                        // RxJava does not call onComplete after onError, so the spinner has to be
                        // stopped here as well.
                        mUIOption.retryLoad();
                        mUIOption.hideRefresh();
                    }

                    @Override
                    public void onComplete() {
                        if (isAttached()) mUIOption.hideRefresh();
                    }
                });
    }

    /**
     * 重做: the server makes a new result for the task, which the view then opens.
     */
    public void redo() {
        // The loading dialog opens before the request and closes in whichever of onError or
        // onComplete ends the stream.
        if (isAttached()) mUIOption.showLoading();
        // Uses the id from the last loadScoreDetail call; before any load it is null.
        Api.instance().getTaskService().redoTask(RequestParams.buildResultIdParams(resultId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<XSRedoEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseEntity<XSRedoEntity> entity) {
                        if (isAttached()) mUIOption.showRedoResult(entity.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isAttached()) mUIOption.dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        if (isAttached()) mUIOption.dismissLoading();
                    }
                });
    }
}
