package com.ixnevel.corelib.core.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnevel.corelib.R;
import com.ixnevel.corelib.core.EventBusManager;

/**
 * List fragment: inflates its layout, lets the subclass set up its views, then loads the first page
 * through onRefresh(REFRESH_STATE_INIT). Pull-to-refresh calls onRefresh(REFRESH_STATE_REFRESH) and
 * the adapter's load-more calls onLoadMoreRequested(); mRefreshState tells the adapter which of them
 * produced a result. The layout holds a RecyclerView id_base_recycler_view and a SwipeRefreshLayout
 * id_base_swipe_refresh_layout.
 */
public abstract class BaseFragment extends Fragment implements EventBusManager.SubscriberListener,
        SwipeRefreshLayout.OnRefreshListener, RequestLoadMoreListener {

    /** First load of page 1: the adapter replaces its data. */
    public static final int REFRESH_STATE_INIT = 0;
    /** A following page: the adapter appends. */
    public static final int REFRESH_STATE_LOAD_MORE = 1;
    /** Pull-to-refresh or a reload event, from page 1: the adapter replaces its data. */
    public static final int REFRESH_STATE_REFRESH = 2;

    protected int mRefreshState = REFRESH_STATE_INIT;
    private View mRootView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getFragmentLayoutId(), container, false);
        setupViews();
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBusManager.getInstance().register(this);
        onRefresh(REFRESH_STATE_INIT);
    }

    @Override
    public void onDestroyView() {
        EventBusManager.getInstance().unRegister(this);
        super.onDestroyView();
    }

    protected abstract int getFragmentLayoutId();

    protected abstract void setupViews();

    /**
     * @param withDivider draws a divider between rows
     */
    protected RecyclerView getLinearLayoutRecyclerView(int orientation, boolean withDivider) {
        RecyclerView recyclerView = mRootView.findViewById(R.id.id_base_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), orientation, false));
        if (withDivider) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), orientation));
        }
        return recyclerView;
    }

    /**
     * @param enabled    pull-to-refresh allowed
     * @param refreshing the spinner shows at once
     */
    protected SwipeRefreshLayout getSwipeRefreshLayout(boolean enabled, boolean refreshing) {
        mSwipeRefreshLayout = mRootView.findViewById(R.id.id_base_swipe_refresh_layout);
        mSwipeRefreshLayout.setEnabled(enabled);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(refreshing);
        return mSwipeRefreshLayout;
    }

    @Override
    public void onRefresh() {
        onRefresh(REFRESH_STATE_REFRESH);
    }

    protected void onRefresh(int refreshState) {
        mRefreshState = refreshState;
    }

    @Override
    public void onLoadMoreRequested() {
        mRefreshState = REFRESH_STATE_LOAD_MORE;
    }

    protected void closeSwipeRefreshLayoutRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
    }
}
