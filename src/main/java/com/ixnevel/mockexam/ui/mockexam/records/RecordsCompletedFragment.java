/*
 * Shows completed mock-exam records as a paged list and keeps rows that are not yet scored up to
 * date. Pull-to-refresh and events 50102/50105 reload page 1, and load-more asks for the next
 * page; both go through getCompletedPaperList, which hands the reply to the adapter. A background
 * PollTask wakes every 30 s and posts to the Handler, which runs refreshData to find rows with
 * scoreStatus 0 and ask for each one's state by taskId, writing the answer back into that row. The
 * poll thread starts in setupViews and must be interrupted in onDestroyView, which also drops any
 * queued poll messages.
 */
package com.ixnevel.mockexam.ui.mockexam.records;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.galnerex.core.config.AppConfig;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.adapter.MockRecordsCompletedAdapter;
import com.ixnevel.mockexam.core.network.MoldTestRSManager;
import com.ixnevel.mockexam.entity.v0.MockExamRecordsEntity;
import com.ixnevel.mockexam.ui.mockexam.SchoolReportActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完成页
 */
public class RecordsCompletedFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private MockRecordsCompletedAdapter mAdapter;

    /**
     * List handed to the adapter in setupViews, before any page has loaded.
     */
    private List<MockExamRecordsEntity> mRecordList = new ArrayList<>();

    /**
     * Page number of the last list request: reset to 1 on refresh, raised by one on load-more and
     * stepped back when that page fails.
     */
    private int mPager = 1;

    /**
     * A new thread is made each time setupViews runs, and it is interrupted in onDestroyView.
     */
    private Thread mPollThread;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_records_completed;
    }

    @Override
    protected void setupViews() {

        mRecyclerView = getLinearLayoutRecyclerView(RecyclerView.VERTICAL, false);
        mSwipeRefreshLayout = getSwipeRefreshLayout(true, false);

        mAdapter = new MockRecordsCompletedAdapter(getActivity(), mRecordList);
        mRecyclerView.setAdapter(mAdapter);
        setListener();
        // Polling runs from here until onDestroyView interrupts it; without that interrupt the
        // loop would keep posting refreshes every 30 s.
        mPollThread = new Thread(new PollTask());
        mPollThread.start();
    }

    @Override
    public void onDestroyView() {
        // The interrupt wakes PollTask from its sleep so its run method returns; clearing the
        // handler afterwards drops any poll message already queued, so refreshData does not start
        // after the view is destroyed.
        mPollThread.interrupt();
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void setListener() {
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.openLoadMore(true);
        mAdapter.setOnRecyclerViewItemClickListener((view, position) -> {
            // Rows with scoreStatus 0 are still being scored and open nothing; these are the same
            // rows the poll keeps checking.
            if (mAdapter.getData().get(position).scoreStatus != 0) {
                SchoolReportActivity.startActivity(getActivity(), mAdapter.getData().get(position).id);
            }
        });
    }

    @Override
    protected void onRefresh(int refreshState) {
        super.onRefresh(refreshState);
        // A refresh always starts again from page 1, however far load-more had got.
        mPager = 1;
        getCompletedPaperList(mPager);
    }

    @Override
    public void onLoadMoreRequested() {
        super.onLoadMoreRequested();
        mPager++;
        getCompletedPaperList(mPager);
    }

    /**
     * 获取已完成数据列表
     *
     * @param page 页数
     */
    private void getCompletedPaperList(int page) {

        Map<String, String> params = new HashMap<>();
        params.put("access-token", AppConfig.getInstance().getAccessToken());
        params.put("page", String.valueOf(page));

        RetrofitRequestManager<List<MockExamRecordsEntity>> requestManager = new RetrofitRequestManager<>(getActivity());
        requestManager.setSourceObservable(MoldTestRSManager.getInstance().getCompletedPaperList(params));
        requestManager.setObserverCallback(new ObserverCallback<List<MockExamRecordsEntity>>() {

            @Override
            public void onSuccess(List<MockExamRecordsEntity> result) {
                // A null body is treated as an empty page, so the adapter is still called and the
                // refresh spinner still closes.
                if (result == null) {
                    result = new ArrayList<>();
                }

                // mRefreshState is read when the reply arrives, so it holds whatever refresh or
                // load-more last set it.
                mAdapter.refreshUIAccordingToTheCorrectState(mRefreshState, result, mRecyclerView);
                closeSwipeRefreshLayoutRefresh();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage, boolean refreshToken) {
                // A failed page is asked for again by the next load-more.
                if (page > 1) {
                    // Example: page 3 fails, so mPager becomes 2 and the next load-more raises it
                    // to 3 again; a failed page 1 leaves mPager at 1.
                    mPager = page - 1;
                }
                mAdapter.refreshUIAccordingToTheErrorState(mRefreshState);
                closeSwipeRefreshLayoutRefresh();
            }
        });

        requestManager.subscribe();
    }

    private void getPapersState() {

        Map<String, String> params = new HashMap<>();
        params.put("access-token", AppConfig.getInstance().getAccessToken());
        params.put("page", "1");

        RetrofitRequestManager<List<MockExamRecordsEntity>> requestManager = new RetrofitRequestManager<>(getActivity());
        requestManager.setSourceObservable(MoldTestRSManager.getInstance().getCompletedPaperList(params));
        requestManager.setObserverCallback(new ObserverCallback<List<MockExamRecordsEntity>>() {

            @Override
            public void onSuccess(List<MockExamRecordsEntity> result) {
                if (result != null) {
                    for (int i = 0; i < result.size(); i++) {
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage, boolean refreshToken) {

            }
        });

        requestManager.subscribe();
    }

    private void getUnCompletedPaperState(String taskId, int position) {

        Map<String, String> params = new HashMap<>();
        params.put("access-token", AppConfig.getInstance().getAccessToken());
        params.put("task_id", taskId);

        RetrofitRequestManager<MockExamRecordsEntity> requestManager = new RetrofitRequestManager<>(getActivity());
        requestManager.setSourceObservable(MoldTestRSManager.getInstance().getPaperState(params));
        requestManager.setObserverCallback(new ObserverCallback<MockExamRecordsEntity>() {

            @Override
            public void onSuccess(MockExamRecordsEntity result) {
                // A refresh may have replaced the rows while the request was out.
                if (position >= mAdapter.getData().size() || !taskId.equals(mAdapter.getData().get(position).taskId)) {
                    return;
                }
                // The server values are copied first; the end-time check below may override them.
                mAdapter.getData().get(position).scoreStatus = result.scoreStatus;
                mAdapter.getData().get(position).score = result.score;

                try {

                    String templateTime = result.exaEnddate;
                    // 结束时间
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
                    // If exaEnddate is null or does not parse, the exception is swallowed and the
                    // copied server status and score stay.
                    Date d = sdf.parse(templateTime);
                    long time = d.getTime();
                    // Integer division truncates. An end time of 10:00:00 with now 10:12:30 gives
                    // 750000 ms, or 12 minutes, which marks the row. An elapsed 9 min 59 s gives 9
                    // and keeps the server status. An end time still ahead gives a negative value
                    // and changes nothing.
                    int lastTime = (int) ((System.currentTimeMillis() - time) / 1000 / 60);// 距结束时间的分钟数
                    if (lastTime >= 10) {
                        // At ten or more minutes past the end, the row shows scoreStatus 2 and
                        // score "-.-" whatever the server said, and a nonzero status keeps it out
                        // of the next poll.
                        mAdapter.getData().get(position).scoreStatus = 2;
                        mAdapter.getData().get(position).score = "-.-";
                    }
                } catch (Exception e) {
                }

                // Redraws only this row, whether or not the end-time rule changed it.
                mAdapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage, boolean refreshToken) {

            }
        });

        requestManager.subscribe();
    }


    /**
     * Bound to the looper of the thread that creates the fragment. Messages from PollTask are
     * handled there, so refreshData never runs on the polling thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            refreshData();
            return true;
        }
    });

    /**
     * Sends an empty message every 30000 ms (30 s) until interrupted when the view is destroyed.
     */
    public class PollTask implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(30000);
                    // The message is only a wake-up; handleMessage ignores its content and runs
                    // refreshData.
                    handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    // This is the only way out of the loop. An interrupt that arrives outside the
                    // sleep still ends it, because the next sleep then throws at once.
                    return;
                }

            }
        }
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {

        switch (event.eventType) {

            case 50102:
            case 50105:

                // Set before onRefresh so that both the request and its callback treat this as a
                // refresh.
                mRefreshState = REFRESH_STATE_REFRESH;
                onRefresh(mRefreshState);
                break;
        }
    }

    private List<MockExamRecordsEntity> needRefreshList;

    /**
     * Maps taskId to row index for each row with scoreStatus 0. If two rows share a taskId, the
     * later index wins and only one request is sent for it. Returns an empty map while there is no
     * adapter or data.
     */
    private Map<String, Integer> getNeedRefresh() {
        Map<String, Integer> map = new HashMap<>();
        if (mAdapter == null || mAdapter.getData() == null) {
            return map;
        }
        List<MockExamRecordsEntity> list = mAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            MockExamRecordsEntity entity = list.get(i);
            if (entity.scoreStatus == 0) {
                map.put(entity.taskId, i);
            }
        }
        return map;
    }

    /**
     * Sends one state request for each pending row; each reply updates only the row it was sent
     * for.
     */
    private void refreshData() {
        Map<String, Integer> map = getNeedRefresh();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            getUnCompletedPaperState(entry.getKey(), entry.getValue());
        }

    }
}
