package com.example.ui.adapterv1.layout;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.example.ui.adapterv1.MultiTypeAdapter;

/**
 * Calls loadMore when the user scrolls to the end of a non-empty list, unless a load is running
 * or the last load-more brought no new rows (then it waits for resetState). Shows a footer row
 * ("正在加载…" / "没有更多了") on a MultiTypeAdapter.
 */
public class LoadMoreHelper extends RecyclerView.OnScrollListener {
    private final OnLoadMoreListener listener;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private boolean loading;
    private boolean noMore;
    private int startCount = -1;

    private LoadMoreHelper(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public static LoadMoreHelper create(OnLoadMoreListener listener, RecyclerView recyclerView) {
        return new LoadMoreHelper(listener);
    }

    public void attach(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        if (dy > 0) {
            checkEnd(rv);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkEnd(rv);
        }
    }

    private void checkEnd(RecyclerView rv) {
        if (loading || noMore || adapter == null || dataCount() <= 0
                || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
        if (last >= adapter.getItemCount() - 1) {
            listener.loadMore();
        }
    }

    /** A load has started; the footer shows it. */
    public void startLoading() {
        loading = true;
        startCount = dataCount();
        setFooter(MultiTypeAdapter.FOOTER_LOADING);
    }

    /** Before page one: load-more may fire again and no footer shows. */
    public void resetState() {
        noMore = false;
        startCount = -1;
        setFooter(MultiTypeAdapter.FOOTER_NONE);
    }

    /** The load has ended; if it was a load-more that added no rows, the list has no more. */
    public void finishLoading() {
        loading = false;
        noMore = startCount >= 0 && dataCount() <= startCount;
        startCount = -1;
    }

    public void refreshFooter() {
        setFooter(noMore ? MultiTypeAdapter.FOOTER_END : MultiTypeAdapter.FOOTER_NONE);
    }

    private int dataCount() {
        return adapter instanceof MultiTypeAdapter ? ((MultiTypeAdapter) adapter).getDataCount()
                : adapter == null ? 0 : adapter.getItemCount();
    }

    private void setFooter(final int state) {
        // Posted: this may run inside a scroll callback.
        if (adapter instanceof MultiTypeAdapter) {
            recyclerView.post(() -> ((MultiTypeAdapter) adapter).setFooterState(state));
        }
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }
}
