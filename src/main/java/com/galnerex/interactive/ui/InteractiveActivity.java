/*
 * Task detail list screen that shows a task's categories and lets the user open, download and
 * submit them. The activity is its own InteractiveView, and every user action is forwarded to the
 * InteractivePresenter held in mCoreHandler. The presenter answers through the view methods here:
 * list, dialogs, loading state, submit state and submit success. The task is keyed by the
 * result_id read once from the launching intent. Swipe-to-refresh, new intents and event-bus
 * events all funnel into onRefresh, which reloads that task. The continue path first raises a flag
 * on the presenter.
 */
package com.galnerex.interactive.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.base.BaseViewHolder;
import com.example.ui.adapterv1.base.OnItemClickListener;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.example.ui.widget.dialog.ConfirmDialog;
import com.example.ui.widget.dialog.LoadingDialog;
import com.example.ui.widget.dialog.TipDialog;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.constant.XSConstant;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSActivityManager;
import com.ixnevel.corelib.utils.XSNetUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.ixnevel.corelib.utils.XSScreenUtils;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.items.CategoryItem;
import com.galnerex.interactive.ui.items.InteractiveTypeDelegate;
import com.galnerex.interactive.ui.items.TaskListAdapter;
import com.galnerex.interactive.ui.items.UnfinishedTask;
import com.galnerex.interactive.ui.presenter.InteractivePresenter;
import com.galnerex.interactive.ui.view.InteractiveView;
import com.galnerex.router.AppRouter;
import com.galnerex.common.cache.CacheManager;

import java.util.HashMap;
import java.util.List;

/**
 * <b>描述: <b>互动练习列表
 */
@Route(path = "/interactive/activity_interactive_task")
public class InteractiveActivity extends XSBaseActivity
        implements InteractiveView, SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = InteractiveActivity.class.getSimpleName();
    private SToolBar toolBar;
    private TaskListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private View submitButton;
    private LoadingDialog loadingDialog;
    private ConfirmDialog confirmDialog;
    /**
     * Set only in getData from the launch intent; while it is empty, every refresh just stops the
     * spinner without loading.
     */
    private String resultId;

    /**
     * Every cast of mCoreHandler to InteractivePresenter in this class relies on this method
     * returning that type.
     */
    @Override
    public XSCommonPresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public IUIOption getUIOperational() {
        return uiOption();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_layout_interactive;
    }

    public InteractivePresenter createPresenter() {
        return new InteractivePresenter();
    }

    /**
     * The activity itself serves as the UI side that the presenter drives.
     */
    public InteractiveView uiOption() {
        return this;
    }

    @Override
    public void onInitView() {

        RecyclerView recyclerView = findViewById(R.id.id_interactive_job_detail_rv);
        adapter = new TaskListAdapter();
        // Only CategoryItem rows get a delegate, so InteractiveTypeDelegate renders every category
        // row.
        HashMap<Class, ItemDelegate> hashMap = new HashMap<>();
        hashMap.put(CategoryItem.class, new InteractiveTypeDelegate());
        adapter.addItemDelegate(hashMap);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapperLinerLayoutManager(this));

        toolBar = findViewById(R.id.id_interactive_job_detail_tool_bar);
        toolBar.setLeftClickListener(view -> onBackPressed());
        submitButton = findViewById(R.id.id_interactive_btn_submit);
        swipeRefresh = findViewById(R.id.id_interactive_swf_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(XSResourceUtil.getColor(R.color.colorPrimary));
        adapter.setItemClickListener(new OnItemClickListener<Object>() {
            @Override
            public void onClick(View view, BaseViewHolder baseViewHolder, Object item, int position) {
                // Taps that arrive too quickly after the previous one are dropped, which keeps a
                // double tap from starting the category twice.
                if (XSScreenUtils.isFastClick()) {
                    return;
                }
                // Only category rows are forwarded to the presenter; clicks on any other item type
                // are ignored.
                if (item instanceof CategoryItem) {
                    ((InteractivePresenter) mCoreHandler).onCategoryClick((CategoryItem) item);
                }
            }
            @Override
            public void onLongClick(View view, BaseViewHolder baseViewHolder, Object item, int position) {
            }
        });
        // Both dialogs are created once and reused by the show and hide callbacks below.
        confirmDialog = TipDialog.createConfirmDialog(this);
        loadingDialog = TipDialog.createLoadingDialog(this);
        // The presenter decides whether a submit proceeds; the button's enabled state is driven
        // separately through setSubmitEnabled.
        submitButton.setOnClickListener(v -> ((InteractivePresenter) mCoreHandler).submit());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Log.d(TAG, "onNewIntent() called with: intent = [" + intent + "]");
            // The first value resumes with the continue flag and the second does a plain reload.
            // Any other value, or a missing extra, changes nothing.
            String value = intent.getStringExtra("xs_parcelable_role_play_cmd_continue");
            if (!TextUtils.isEmpty(value)) {
                switch (value) {
                    case "xs_parcelable_role_play_cmd_continue_value":
                        handleContinueEvent();
                        break;
                    case "xs_parcelable_role_play_cmd_continue_value_1":
                        onRefresh();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onInitListener() {
    }

    @Override
    public void getData() {
        // With a null intent nothing happens. With no result id, the spinner is stopped and no
        // request is made.
        Intent intent = getIntent();
        if (intent != null) {
            resultId = intent.getStringExtra("task_detail.result_id");
            if (TextUtils.isEmpty(resultId)) {
                swipeRefresh.setRefreshing(false);
            } else {
                ((InteractivePresenter) mCoreHandler).loadTaskDetail(resultId);
            }
        }
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent eventMessage) {
        // The continue event raises the presenter's continue flag before reloading; the
        // back-to-list event only reloads.
        switch (eventMessage.eventType) {
            case XSConstant.EVENT_INTERACTIVE_SUBMIT_ONE_CONTINUE:
                handleContinueEvent();
                break;
            // 刷新页面
            case XSConstant.EVENT_INTERACTIVE_SUBMIT_ONE_BACK_TO_LIST:
                handleRefreshEvent();
                break;
            default:
                break;
        }
    }

    private void handleRefreshEvent() {
        onRefresh();
    }

    private void handleContinueEvent() {
        ((InteractivePresenter) mCoreHandler).setContinue(true);
        onRefresh();
    }

    @Override
    public void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void showTaskDetail(UnfinishedTask task) {
        // A null task empties the list but leaves the previous toolbar title showing.
        if (task != null) {
            toolBar.setCenterTxt(task.taskText);
            List<CategoryItem> categoryList = task.categories;
            // Clearing and resetting status before addAll replaces the rows instead of appending
            // to the old list.
            adapter.clear();
            adapter.resetStatus();
            adapter.addAll(categoryList);
        } else {
            adapter.clear();
            adapter.resetStatus();
        }
    }

    @Override
    public void showCacheDialog() {
        confirmDialog.show();
        // The listener fires on any dismissal, including the one from hideCacheDialog, so the
        // presenter is notified however the dialog closes.
        confirmDialog.setOnDismissListener(dialog -> {
            ((InteractivePresenter) mCoreHandler).onCacheDialogDismiss();
        });
    }

    @Override
    public void hideCacheDialog() {
        confirmDialog.dismiss();
    }

    @Override
    public void showNoSpaceDialog() {
        // Not cancelable, so the user must choose. Cancel only closes the dialog, while the
        // positive button clears the cache on a worker thread to keep the UI thread free.
        TipDialog.noSpaceBuilder(this)
                .setCancelable(false)
                .setNegativeText(R.string.txt_add_to_class_cancel)
                .setNegativeListener((dialog, which) -> dialog.dismiss())
                .setPositiveText(R.string.txt_clear_cache)
                .setPositiveListener((dialog, which) -> {
                    dialog.dismiss();
                    UIThreadUtil.runOnWorkThread(() -> CacheManager.getInstance().clearCache(this));
                })
                .setTitle("内存空间不足100M！")
                .setMessage("需清除缓存才能作答")
                .build()
                .show();
    }

    @Override
    public void showWifiDialog(CategoryItem item) {
        // The tapped item is captured and downloaded over mobile data only if the user taps
        // continue; cancel drops it.
        TipDialog.wifiBuilder(this).setCancelable(false)
                .setNegativeText(R.string.txt_add_to_class_cancel)
                .setNegativeListener((dialog, which) -> dialog.dismiss())
                .setPositiveText(R.string.txt_download_continue)
                .setPositiveListener((dialog, which) -> {
                    dialog.dismiss();
                    ((InteractivePresenter) mCoreHandler).downloadCategory(item);
                }).setTitle("当前是非WiFi网络！")
                .setMessage("是否使用流量继续下载？")
                .build().show();
    }

    @Override
    public void showNoNetToast() {
        ToastUtils.showCenterToast(XSResourceUtil.getString(R.string.no_net));
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    /**
     * description: 提交成功回调
     */
    @Override
    public void onSubmitSuccess(String resultId) {
        // The result screen opens, other screens are told to refresh task data, and then every
        // activity except the main one is finished, including this one.
        AppRouter.getInstance().showSubmitResult(resultId);
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(XSConstant.EVENT_REFRESH_TASK_DATA));
        XSActivityManager.singleInstance().finishAllExceptMain();
    }

    @Override
    public void refreshAdapterState() {
        // The adapter is told the current network state so its rows can update to match.
        if (XSNetUtils.isNetAvailableFast()) {
            adapter.onNetAvailable();
        } else {
            adapter.onNetUnavailable();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on before loading; the presenter stops it later through
        // hideRefreshing.
        swipeRefresh.setRefreshing(true);
        if (!TextUtils.isEmpty(resultId)) {
            ((InteractivePresenter) mCoreHandler).loadTaskDetail(resultId);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

}
