/*
 * Paged list of finished work records with pull-to-refresh and load-more. The first page is
 * requested in getData, through forceRefresh, and whenever the toolbar title is tapped. A title
 * tap posts event 60000100, which onEventHandler turns into forceRefresh. Later pages are
 * requested through loadMore, because this activity is the LoadMoreHelper listener. The shared
 * isRefreshing flag is set before a first-page reload so that showWorkList clears the old rows,
 * and hideRefresh resets it. Tapping a scored record opens its detail, or for a paper the mock
 * exam record.
 */
package com.galnerex.task.ui.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.DelegateAdapter;
import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.layout.LoadMoreHelper;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.example.ui.util.DensityUtil;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.network.service.task.entity.XSFinishWorkList;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSNetUtils;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.router.AppRouter;
import com.galnerex.router.callback.ModuleRouteCallback;
import com.galnerex.task.R;
import com.galnerex.task.ui.adapter.TaskWorkRecordItem;
import com.galnerex.task.ui.adapter.record.WorkRecordAdapter;
import com.galnerex.task.ui.presenter.WorkRecordPresenter;
import com.galnerex.task.ui.contract.WorkRecordView;

import java.util.HashMap;
import java.util.List;

/**
 * Description     做题记录
 */


@Route(path = "/task/activity_task_record")
public class XSWorkRecordActivity extends XSBaseActivity implements LoadMoreHelper.OnLoadMoreListener,
    WorkRecordView {

    private SToolBar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreHelper loadMoreHelper;
    private WorkRecordAdapter adapter;

    /**
     * Passed to the refresh layout as its spinner colors.
     */
    public int[] colorSchemes = {R.color.colorPrimary};
    /**
     * True while a first-page reload is pending. showWorkList clears the list only when this is
     * set, so load-more pages are appended instead.
     */
    private boolean isRefreshing;
    /**
     * Each message it handles marks a refresh and reloads the first page. onDestroy removes any
     * messages still queued.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            isRefreshing = true;
            loadFirstPage();
            return true;
        }
    });

    /**
     * 创建P的抽象方法
     */
    @Override
    public XSCommonPresenter getPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsEventAgent.getInstance().ScreenLabelTaskRecord();
    }

    /**
     * 布局资源
     */
    @Override
    public int getLayoutID() {
        return R.layout.activity_xswork_record;
    }

    public WorkRecordPresenter createPresenter() {
        return new WorkRecordPresenter();
    }

    /**
     * UI点击等操作
     */
    @Override
    public IUIOption getUIOperational() {
        return this;
    }

    @Override
    public void onInitView() {
        toolbar = findViewById(R.id.sToolBar);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.workRecordListRv);
        adapter = new WorkRecordAdapter();
        HashMap<Class, ItemDelegate> maps = new HashMap<>();
        maps.put(XSFinishWorkList.DataBean.class, new TaskWorkRecordItem());
        adapter.addItemDelegate(maps);

        WrapperLinerLayoutManager manager = new WrapperLinerLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Adds a transparent 6dp gap between records.
        recyclerView.addItemDecoration(new com.example.ui.widget.LinearItemDecoration(this, RecyclerView.VERTICAL,
            XSResourceUtil.getColor(R.color.color_transparent), DensityUtil.dp2px(this, 6.0F)));

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // This activity is the helper's OnLoadMoreListener, so its loadMore method is where
        // further pages are requested.
        loadMoreHelper = LoadMoreHelper.create(this, recyclerView);
        loadMoreHelper.attach(recyclerView, adapter);

        toolbar.setLeftClickListener(new SToolBar.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        toolbar.setCenterClickListener(new SToolBar.OnCenterClickListener() {
            @Override
            public void onCenterClick(View view) {
                // The center tap only posts event type 60000100, and the refresh itself runs in
                // onEventHandler.
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(60000100));
            }
        });

        refreshLayout.setColorSchemeResources(colorSchemes);
    }

    @Override
    public void onInitListener() {
        toolbar.setLeftClickListener(BackClickListener.create(this));
        refreshLayout.setOnRefreshListener(RefreshListener.create(this));
        adapter.setItemClickListener(new com.example.ui.adapterv1.DelegateAdapter.OnItemClickListener<Object>() {
            @Override
            public void onClick(View v, DelegateAdapter.ItemHolder holder, final Object entity, int position) {
                // The cast assumes every row is a DataBean, which is the only class registered in
                // onInitView.
                XSFinishWorkList.DataBean dataBean = (XSFinishWorkList.DataBean) entity;
                // A scoreStatus that parses to 0, such as "0", makes the tap do nothing. Any other
                // value opens a record.
                if (XSNumberFormatUtils.stringFormatInt(dataBean.scoreStatus) != 0) {
                    // A pagerId of "0" opens the ordinary record detail with the record id. Any
                    // other value is treated as a paper and goes to the mock exam record.
                    if (TextUtils.equals(dataBean.pagerId, "0")) {
                        AppRouter.getInstance().startRecordDetail(dataBean.id);
                    } else {
                        // 试卷
                        AppRouter.getInstance().startMockExamRecord(XSWorkRecordActivity.this, dataBean.id, true, new ModuleRouteCallback() {
                            // Shows a toast when the route to the mock exam module cannot be
                            // found.
                            @Override
                            public void onLost(Postcard postcard) {
                                super.onLost(postcard);
                                ToastUtils.showShort("未安装模考模块");
                            }
                        });
                    }
                }
            }

            @Override
            public void onLongClick(View v, DelegateAdapter.ItemHolder holder, Object entity, int position) {

            }
        });
    }

    /**
     * Puts the helper into loading and resets its state before asking for page one, so the paging
     * starts over.
     */
    private void loadFirstPage() {
        loadMoreHelper.startLoading();
        loadMoreHelper.resetState();
        ((WorkRecordPresenter) mCoreHandler).loadWorkRecords(true);
    }

    /**
     * The first load passes true but leaves isRefreshing false. The adapter is still empty at that
     * point, so nothing needs clearing.
     */
    @Override
    public void getData() {
        ((WorkRecordPresenter) mCoreHandler).loadWorkRecords(true);
    }

    @Override
    public void showWorkList(XSFinishWorkList workList) {
        // Only a first-page reload replaces rows, and any other page is appended. For example, a
        // refresh over 10 old rows that returns 5 ends with 5 rows, while a load-more ends with
        // 15.
        if (isRefreshing) {
            adapter.clear();
        }

        adapter.hideStatusView();
        List<XSFinishWorkList.DataBean> list = workList.data;
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideRefresh() {
        // Ends every kind of load. It clears the refresh flag and the spinner, takes the helper
        // out of loading, and then updates its footer.
        if (isRefreshing) {
            isRefreshing = false;
        }
        refreshLayout.setRefreshing(false);
        loadMoreHelper.finishLoading();
        loadMoreHelper.refreshFooter();
    }

    @Override
    public void showLoadError() {
        // Error layouts appear only when the list is empty, so a failed load-more or refresh
        // leaves the existing rows visible.
        if (adapter.getDataCount() <= 0) {
            if (XSNetUtils.isNetAvailableFast()) {
                adapter.showLoadFailed();
            } else {
                adapter.showNoNetwork();
            }
        }
    }

    @Override
    public void addWorkItem(XSFinishWorkList.DataBean bean) {
        // Adds a single record without touching the refresh flag.
        adapter.addItem(bean);

    }

    @Override
    public void loadMore() {
        // Passing false asks for the next page rather than the first.
        loadMoreHelper.startLoading();
        ((WorkRecordPresenter) mCoreHandler).loadWorkRecords(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued refresh messages so that none run after the activity is gone.
        refreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent messageEvent) {
        super.onEventHandler(messageEvent);
        switch (messageEvent.eventType) {
            // The event posted by the toolbar title shows the spinner and forces a first-page
            // reload.
            case 60000100:
                refreshLayout.setRefreshing(true);
                forceRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Sets isRefreshing before loading so that the reply replaces the current rows.
     */
    final void forceRefresh() {
        isRefreshing = true;
        loadFirstPage();
    }
}
