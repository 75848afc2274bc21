/*
 * Loads one homework by result id into an UnfinishedTask, shows it and enables submit once some
 * category has state 1. Opening a category goes through onCategoryClick, which checks network,
 * free space and, when audio is missing, Wi-Fi, and then through downloadCategory, which fetches
 * the task's missing audio behind the cache dialog before openCategory dispatches the category
 * through RequestParams.dispatchAnswer. resultId, task and downloader are shared between these
 * calls, so loadTaskDetail must run before a category is opened or the homework submitted. A
 * continue flag set beforehand makes the next load open the first undone category by itself, and
 * deAttach stops any running download.
 */
package com.galnerex.interactive.ui.presenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnerex.common.config.PathConfig;
import com.galnerex.core.config.AppConfig;
import com.galnerex.interactive.request.RequestParams;
import com.galnerex.interactive.ui.items.CategoryItem;
import com.galnerex.interactive.ui.items.UnfinishedTask;
import com.galnerex.interactive.ui.view.InteractiveView;
import com.ixnevel.corelib.core.DownLoadManagerNew;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWorkDetailEntity;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.XSNetUtils;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads one homework (its categories), fetches the categories' audio and opens a category, and
 * submits the homework.
 */
public class InteractivePresenter extends XSCommonPresenter<InteractiveView> {
    /**
     * Set by loadTaskDetail and used later by openCategory and submit.
     */
    private String resultId;
    /**
     * Null until a reply with data arrives; hasDoneCategory, nextUndone and missingFiles treat
     * null as having no categories or files.
     */
    private UnfinishedTask task;
    /** Set by a continue command: the next load opens the first category not done yet. */
    private boolean isContinue;
    /**
     * The manager of the latest download, or null before any; onCacheDialogDismiss and deAttach
     * stop its tasks.
     */
    private DownLoadManagerNew downloader;

    public void setContinue(boolean isContinue) {
        this.isContinue = isContinue;
    }

    /** The homework of a result id, its reply on the main thread. */
    public static Observable<BaseEntity<XSUnFinishWorkDetailEntity>> taskDetail(String resultId) {
        return Api.instance().getTaskService().getTaskDetail(RequestParams.buildResultIdParams(resultId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void loadTaskDetail(String resultId) {
        this.resultId = resultId;
        taskDetail(resultId)
                .subscribe(new XSObserver<BaseEntity<XSUnFinishWorkDetailEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseEntity<XSUnFinishWorkDetailEntity> entity) {
                        // A reply without data gives a null task, which the view is still given to
                        // show.
                        task = entity.data == null ? null : UnfinishedTask.fromEntity(entity.data);
                        if (isAttached()) {
                            mUIOption.showTaskDetail(task);
                            mUIOption.setSubmitEnabled(hasDoneCategory(task));
                            mUIOption.refreshAdapterState();
                        }
                        // The flag is read and cleared on every reply, so one continue command
                        // affects only one load. Example: category states [1, 1, 0] open the third
                        // category; all states 1 open none.
                        CategoryItem next = isContinue ? nextUndone(task) : null;
                        isContinue = false;
                        if (next != null) {
                            onCategoryClick(next);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Refreshing is hidden both on error and on completion, so the indicator
                        // always stops.
                        hideRefreshing();
                    }

                    @Override
                    public void onComplete() {
                        hideRefreshing();
                    }
                });
    }

    /** The homework can be handed in once a category of it is done. */
    static boolean hasDoneCategory(UnfinishedTask task) {
        if (task != null && task.categories != null) {
            for (CategoryItem item : task.categories) {
                // State 1 counts as done, here and in nextUndone.
                if (item.entity.state == 1) return true;
            }
        }
        return false;
    }

    private static CategoryItem nextUndone(UnfinishedTask task) {
        if (task != null && task.categories != null) {
            for (CategoryItem item : task.categories) {
                if (item.entity.state != 1) return item;
            }
        }
        return null;
    }

    private void hideRefreshing() {
        if (isAttached()) {
            mUIOption.hideRefreshing();
        }
    }

    /**
     * No network only tells so, too little space asks to clear the cache; audio still missing is
     * downloaded, over mobile data only when the user agrees.
     */
    public void onCategoryClick(CategoryItem item) {
        if (!isAttached()) return;
        // The checks run in order: no network stops first, then low storage, then mobile data with
        // files to fetch.
        if (!XSNetUtils.isNetAvailableFast()) {
            mUIOption.showNoNetToast();
        } else if (!FileUtil.hasEnoughStorageSpace()) {
            mUIOption.showNoSpaceDialog();
        } else if (!missingFiles().isEmpty() && !isWifi()) {
            mUIOption.showWifiDialog(item);
        } else {
            downloadCategory(item);
        }
    }

    private static boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) AppConfig.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, which counts as not Wi-Fi.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The task's audio files not yet on the device. */
    private ArrayList<String> missingFiles() {
        ArrayList<String> urls = new ArrayList<>();
        if (task != null && task.urls != null) {
            for (String url : task.urls) {
                // Each URL is mapped to its local path by getFileUrl, and only URLs whose file is
                // absent are kept.
                if (!FileUtil.fileIsExists(FileUtil.getFileUrl(url))) urls.add(url);
            }
        }
        return urls;
    }

    /** Downloads the missing audio behind the cache dialog, then opens the category. */
    public void downloadCategory(CategoryItem item) {
        // Recomputed here rather than taken from onCategoryClick, so files that arrived in between
        // are not fetched again.
        ArrayList<String> urls = missingFiles();
        if (urls.isEmpty()) {
            openCategory(item);
            return;
        }
        if (isAttached()) {
            mUIOption.showCacheDialog();
        }
        ArrayList<FileDownloadEntity> entities = new ArrayList<>();
        for (String url : urls) {
            FileDownloadEntity entity = new FileDownloadEntity();
            // Every file is tagged "SSound" and saved in PathConfig.getDownloadDir().
            entity.setFileDownloadInfo("SSound", url, PathConfig.getDownloadDir());
            entities.add(entity);
        }
        // A new manager replaces any earlier one in downloader, so onCacheDialogDismiss reaches
        // only the latest download.
        downloader = new DownLoadManagerNew(null);
        downloader.setDownloadCallBack(new DownLoadManagerNew.OnDownLoadCallback() {
            @Override
            public void downloadFilesSuccess(FileDownloadEntity entity) {
            }

            @Override
            public void downloadFilesFailed(int taskLength, String message, FileDownloadEntity entity) {
            }

            @Override
            public void downloadCompleted(ArrayList<FileDownloadEntity> list) {
                // The per-file callbacks do nothing; only downloadCompleted closes the dialog, and
                // the category is opened even when no view is attached.
                if (isAttached()) {
                    mUIOption.hideCacheDialog();
                }
                openCategory(item);
            }
        });
        downloader.startDownloadTask(entities);
    }

    /** Closing the cache dialog stops the downloads; after completion this does nothing. */
    public void onCacheDialogDismiss() {
        if (downloader != null) {
            downloader.cleanAllTask();
        }
    }

    /** A lesson (pieces to read) opens as a piece task, any other category by its type. */
    private void openCategory(CategoryItem item) {
        // Example: category 3 dispatches with 1 as first argument, category 5 with 0; the
        // category's content and the homework's resultId go along.
        RequestParams.dispatchAnswer(item.category == 3 ? 1 : 0, item.category, item.entity.content, resultId);
    }

    public void submit() {
        if (isAttached()) {
            // The loading dialog shown here is hidden on any reply and on error.
            mUIOption.showLoading();
        }
        Api.instance().getTaskService().submitAllTasks(RequestParams.buildResultIdParams(resultId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseEntity<Object> entity) {
                        if (isAttached()) {
                            mUIOption.hideLoading();
                            // Only code 200 reports success; any other code just hides the loading
                            // dialog.
                            if (entity.code == 200) {
                                mUIOption.onSubmitSuccess(resultId);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isAttached()) {
                            mUIOption.hideLoading();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void deAttach() {
        super.deAttach();
        // Detaching stops the download tasks, the same as closing the cache dialog.
        onCacheDialogDismiss();
    }
}
