/*
 * Screen that shows one finished work's score detail and offers a redo. getData reads the result
 * id from the launching intent and requests the detail, and each pull-to-refresh repeats that
 * request. The RecordDetailView methods below then receive the outcome, the spinner state and load
 * failures. showScoreDetail flattens the detail into a mixed list whose element classes pick the
 * row delegate, and it reveals the toolbar redo button when the task allows it. Confirming the
 * redo dialog calls the presenter's redo, and showRedoResult then clears the activity stack and
 * opens the new record.
 */
package com.galnerex.task.ui.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.empty.EmptyLayout;
import com.example.ui.adapterv1.empty.EmptyLayoutConfig;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.example.ui.widget.dialog.ConfirmDialog;
import com.example.ui.widget.dialog.LoadingDialog;
import com.example.ui.widget.dialog.TipDialog;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.constant.XSConstant;
import com.ixnevel.corelib.core.network.service.task.entity.XSCompleteWorkScoreDetailEntity;
import com.ixnevel.corelib.core.network.service.task.entity.XSRedoEntity;
import com.ixnevel.corelib.utils.XSActivityManager;
import com.ixnevel.corelib.utils.XSNetUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.router.AppRouter;
import com.galnerex.task.R;
import com.galnerex.task.ui.adapter.InteractiveCategoryItem;
import com.galnerex.task.ui.adapter.RecordDetailScoreItem;
import com.galnerex.task.ui.adapter.RecordDetailTeacherCommentItem;
import com.galnerex.task.ui.adapter.TaskWorkRecordBaseItem;
import com.galnerex.task.ui.presenter.RecordDetailPresenter;
import com.galnerex.task.ui.contract.RecordDetailView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description     详情
 */

@Route(path = "/task/activity_task_record_detail")
public class XSRecordDetailActivity extends XSBaseActivity implements RecordDetailView {
    private SToolBar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Result id read from the intent extra. It is the only key passed to loadScoreDetail, for the
     * first load and for each refresh.
     */
    private String resultId;
    private String categoryId;
    /**
     * Built once in onInitView and reused, so the redo button checks isShowing instead of creating
     * a new dialog.
     */
    private ConfirmDialog redoDialog;
    private LoadingDialog loadingDialog;

    /**
     * Holds the mixed rows, and each item's class selects the delegate registered in onInitView.
     */
    private TaskWorkRecordBaseItem adapter;

    /**
    * 创建P的抽象方法
    */
    @Override
    public XSCommonPresenter getPresenter() {
        return createPresenter();
    }

    /**
    * UI点击等操作
    */
    @Override
    public IUIOption getUIOperational() {
        return asView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsEventAgent.getInstance().ScreenLabelTaskRecordDetail();
    }

    /**
    * 布局资源
    */
    @Override
    public int getLayoutID() {
        return R.layout.activity_xswork_record_detail;
    }

    public RecordDetailPresenter createPresenter() {
        return new RecordDetailPresenter();
    }

    public RecordDetailView asView() {
        return this;
    }

    @Override
    public void onInitView() {
        toolbar = findViewById(R.id.id_record_word_toolbar);
        refreshLayout = findViewById(R.id.id_record_word_swipe_refresh_layout);
        recyclerView = findViewById(R.id.id_record_word_work_record_rv);
        WrapperLinerLayoutManager manager = new WrapperLinerLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new TaskWorkRecordBaseItem();
        EmptyLayoutConfig config = new EmptyLayoutConfig();
        EmptyLayout emptyLayout = EmptyLayout.create();
        config.titleResId = R.string.string_base_empty_title;
        Pair<EmptyLayoutConfig, EmptyLayout> pair = Pair.create(config, emptyLayout);
        adapter.setEmptyLayout(pair);
        // The row type is picked by the element's class: Integer gives the score row, CategoryBean
        // a category row and String the teacher comment row. showScoreDetail must therefore add
        // values of exactly these classes.
        HashMap<Class, ItemDelegate> maps = new HashMap<>();
        maps.put(Integer.class, new RecordDetailScoreItem());
        // The category row receives the presenter. The cast throws ClassCastException if the
        // handler is any other type.
        maps.put(XSCompleteWorkScoreDetailEntity.CategoryBean.class, new InteractiveCategoryItem(
            (RecordDetailPresenter) mCoreHandler));
        maps.put(String.class, new RecordDetailTeacherCommentItem());
        adapter.addItemDelegate(maps);
        recyclerView.setAdapter(adapter);
        // With no item animator, the clear-then-add in showScoreDetail redraws the rows without
        // change animations.
        recyclerView.setItemAnimator(null);

        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetail();
            }
        });

        redoDialog = TipDialog.confirmBuilder(this)
            .setContent(getString(R.string.txt_interactive_redo_tips))
            .setPositiveText(R.string.txt_dialog_common_continue)
            .setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed first, and only then is the redo request started.
                    dialog.dismiss();
                    ((RecordDetailPresenter) mCoreHandler).redo();
                }
            })
            .setNegativeText(R.string.txt_dialog_common_cancel)
            .setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .build();
        loadingDialog = TipDialog.loading(this);

        // The redo text is set here, but the button stays hidden until showScoreDetail sees a task
        // whose redo flag is 1.
        toolbar.setRightTxt(XSResourceUtil.getString(R.string.txt_interactive_task_redo));
        toolbar.setRightVisibility(View.GONE);
    }

    @Override
    public void onInitListener() {
        toolbar.setLeftClickListener(new SToolBar.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves resultId null, and it is passed on unchanged. With a null
            // intent nothing is loaded.
            resultId = intent.getStringExtra("task_detail.result_id");
            categoryId = intent.getStringExtra("task_detail.category_id");
            loadDetail();
        }
    }

    /**
     * Shared by the first load and pull-to-refresh, so both ask for the same result id.
     */
    private void loadDetail() {
        ((RecordDetailPresenter) mCoreHandler).loadScoreDetail(resultId);
    }

    @Override
    public void showScoreDetail(XSCompleteWorkScoreDetailEntity entity) {
        // Clearing first makes a refresh replace the rows instead of appending to them. Hiding the
        // status view removes any earlier failure or no-network layout.
        adapter.clear();
        adapter.hideStatusView();
        ArrayList<Object> items = new ArrayList<>();
        XSCompleteWorkScoreDetailEntity.TaskBean task = entity.getTask();
        // With no task the list stays empty, and the redo button keeps whatever visibility it had
        // before.
        if (task != null) {
            // Row order is score, then each category, then the memo. For example, a score with two
            // categories and a memo gives four rows, and an empty memo gives three.
            items.add(task.getScore());
            items.addAll(entity.getCategory());
            String memo = task.getMemo();
            if (!TextUtils.isEmpty(memo)) {
                items.add(task.getMemo());
            }
            adapter.addAll(items);

            // 重做按钮
            boolean redo = task.getRedo() == 1;
            toolbar.setRightVisibility(redo ? View.VISIBLE : View.GONE);
            if (redo) {
                // Each refresh with redo enabled sets a fresh listener. The isShowing check stops
                // repeated taps from showing the dialog again while it is open.
                toolbar.setRightClickListener(new SToolBar.OnRightClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!redoDialog.isShowing()) {
                            redoDialog.show();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed so that neither outlives the activity window.
        loadingDialog.dismiss();
        redoDialog.dismiss();
    }

    @Override
    public void hideRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void dismissLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void showRedoResult(XSRedoEntity entity) {
        // A null entity or an empty result id is ignored, which leaves the user on this screen.
        if (entity != null && !TextUtils.isEmpty(entity.getResult_id())) {
            // Other activities are finished before the new record opens with the result id and a
            // redo-success marker. EVENT_REFRESH_TASK_DATA is then posted for any subscribers.
            XSActivityManager.singleInstance().finishAllExceptMain();
            AppRouter.getInstance().startWithResultId(entity.getResult_id(), "xs_parcelable_interactive_redo_success");
            EventBusManager.getInstance().post(new EventBusManager.MessageEvent(XSConstant.EVENT_REFRESH_TASK_DATA));
        }
    }

    @Override
    public void retryLoad() {
        // Picks the failure layout by connectivity: a live network shows the load-failed layout,
        // otherwise the no-network layout is shown.
        if (XSNetUtils.isNetAvailableFast()) {
            adapter.showLoadFailed();
        } else {
            adapter.showNoNetwork();
        }
    }
}
