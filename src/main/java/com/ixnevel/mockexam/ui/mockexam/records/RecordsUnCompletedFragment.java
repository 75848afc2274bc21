/*
 * Shows unfinished mock-exam records as a paged list; tapping a row opens AnswerHomeActivity with
 * that row's pagerId. Pull-to-refresh and events 50102/50105 reset to page 1, and load-more asks
 * for the next page; both go through getUnfinishedPaperList, which hands each reply or failure to
 * the adapter along with the current mRefreshState. There is no polling here, so rows change only
 * when a list request returns.
 */
package com.ixnevel.mockexam.ui.mockexam.records;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.galnerex.core.config.AppConfig;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.adapter.MockRecordsUnCompletedAdapter;
import com.ixnevel.mockexam.core.network.MoldTestRSManager;
import com.ixnevel.mockexam.entity.v0.MockExamRecordsEntity;
import com.ixnevel.mockexam.ui.mockexam.AnswerHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未完成页
 */
public class RecordsUnCompletedFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private MockRecordsUnCompletedAdapter mAdapter;

    private List<MockExamRecordsEntity> mRecordList = new ArrayList<>();

    /**
     * Page number of the last request: 1 after a refresh, raised by load-more and stepped back
     * when that page fails.
     */
    private int mPager = 1;

    @Override
    protected int getFragmentLayoutId() {
        // Uses the same layout resource as the completed-records fragment.
        return R.layout.fragment_records_completed;
    }

    @Override
    protected void setupViews() {

        mRecyclerView = getLinearLayoutRecyclerView(RecyclerView.VERTICAL,true);
        mSwipeRefreshLayout = getSwipeRefreshLayout(true, false);

        mAdapter = new MockRecordsUnCompletedAdapter(getActivity(), mRecordList);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.openLoadMore(true);

        mAdapter.setOnRecyclerViewItemClickListener((view, position) -> {
            // Every row can be clicked here; no status is checked before the answer screen opens.
            AnswerHomeActivity.startActivity(getActivity(),mAdapter.getData().get(position).pagerId);
        });
    }

    @Override
    protected void onRefresh(int refreshState) {
        super.onRefresh(refreshState);
        // A refresh starts again at page 1, whatever page load-more had reached.
        mPager = 1;
        getUnfinishedPaperList(mPager);
    }

    @Override
    public void onLoadMoreRequested() {
        super.onLoadMoreRequested();
        // Raised before the request is sent, so getUnfinishedPaperList receives the new page
        // number.
        mPager++;
        getUnfinishedPaperList(mPager);
    }

    /**
     * 获取待完成数据列表
     *
     * @param page 页数
     */
    private void getUnfinishedPaperList(int page) {

        Map<String, String> params = new HashMap<>();
        params.put("access-token", AppConfig.getInstance().getAccessToken());
        params.put("page",String.valueOf(page));

        RetrofitRequestManager<List<MockExamRecordsEntity>> requestManager = new RetrofitRequestManager<>(getActivity());
        requestManager.setSourceObservable(MoldTestRSManager.getInstance().getUnfinishedPaperList(params));
        requestManager.setObserverCallback(new ObserverCallback<List<MockExamRecordsEntity>>() {

            @Override
            public void onSuccess(List<MockExamRecordsEntity> result) {

                // A null body becomes an empty list, so the adapter call and the spinner close
                // still happen.
                if (result == null){
                    result = new ArrayList<>();
                }

                mAdapter.refreshUIAccordingToTheCorrectState(mRefreshState,result,mRecyclerView);
                closeSwipeRefreshLayoutRefresh();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage, boolean refreshToken) {
                // Passes the same mRefreshState as the success path, so the adapter can tell a
                // failed refresh from a failed load-more; a failed page is asked for again.
                if (page > 1) {
                    // Example: page 4 fails, so mPager becomes 3 and the next load-more raises it
                    // back to 4; a failed page 1 leaves it at 1.
                    mPager = page - 1;
                }
                mAdapter.refreshUIAccordingToTheErrorState(mRefreshState);
                closeSwipeRefreshLayoutRefresh();
            }
        });

        requestManager.subscribe();
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {

        switch (event.eventType) {

            case 50102:
            case 50105:

                // Set before onRefresh so that the reply goes to the adapter as a refresh rather
                // than a load-more.
                mRefreshState = REFRESH_STATE_REFRESH;
                onRefresh(mRefreshState);
                break;
        }
    }
}
