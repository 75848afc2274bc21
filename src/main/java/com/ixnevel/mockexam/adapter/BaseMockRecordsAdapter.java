/*
 * Shows a paged list of mock exam records in one row layout and leaves the score column to
 * subclasses through bind. Callers pass each page result to refreshUIAccordingToTheCorrectState.
 * It replaces the rows on any refresh other than load-more and appends them on load-more. Binding
 * the last row then asks the listener for the next page, and three flags keep at most one request
 * pending. After a failed request, refreshUIAccordingToTheErrorState clears the pending flag, so
 * binding the last row again can retry.
 */
package com.ixnevel.mockexam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.ItemHolders;
import com.example.ui.adapterv1.MultiTypeAdapter;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.base.RequestLoadMoreListener;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.v0.MockExamRecordsEntity;

import java.util.Collections;
import java.util.List;

/**
 * 模考记录列表: 刷新替换数据, 加载更多追加数据; 一页不满 PAGE_SIZE 条时不再加载更多.
 * 列表为空时显示 UI 库的状态行 (加载中 / 暂无数据 / 加载失败)
 */
public abstract class BaseMockRecordsAdapter extends MultiTypeAdapter
        implements ItemDelegate<BaseMockRecordsAdapter.Holder> {
    /**
     * A page shorter than this ends paging: 7 results set mHasMore to false, while 10 keep it
     * true.
     */
    public static final int PAGE_SIZE = 10;
    protected final Context mContext;
    /**
     * The caller's own list, also assigned to mTList, so clearing or adding here changes the rows
     * the base adapter draws.
     */
    private final List<MockExamRecordsEntity> mData;
    private RequestLoadMoreListener mLoadMoreListener;
    private OnRecyclerViewItemClickListener mItemClickListener;
    /**
     * A load-more request needs all three: this enabled through openLoadMore, mHasMore from the
     * last page, and mLoading false.
     */
    private boolean mLoadMoreEnable;
    private boolean mHasMore;
    /**
     * True from posting a load-more request until a success or error result arrives, so a rebind
     * of the last row cannot start a second request.
     */
    private boolean mLoading;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public BaseMockRecordsAdapter(Context context, List<MockExamRecordsEntity> data) {
        mContext = context;
        mData = data;
        mTList = data;
        // Registers this adapter itself as the delegate for every MockExamRecordsEntity row.
        addItemDelegate(Collections.<Class, ItemDelegate>singletonMap(MockExamRecordsEntity.class, this));
        initialize();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void openLoadMore(boolean enable) {
        mLoadMoreEnable = enable;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mItemClickListener = listener;
    }

    public List<MockExamRecordsEntity> getData() {
        return mData;
    }

    public void refreshUIAccordingToTheCorrectState(int refreshState, List<MockExamRecordsEntity> result, RecyclerView rv) {
        // Any state other than load-more, such as a pull refresh, drops the old rows before the
        // new page is added.
        if (refreshState != BaseFragment.REFRESH_STATE_LOAD_MORE) {
            mData.clear();
        }
        addAll(result);
        // Judged on this page alone, so an empty or short page stops further requests until the
        // next refresh.
        mHasMore = result.size() >= PAGE_SIZE;
        mLoading = false;
        notifyDataSetChanged();
    }

    public void refreshUIAccordingToTheErrorState(int refreshState) {
        // 失败后可以再次触发加载更多
        mLoading = false;
        // Only an empty list switches to the failed state row; rows already shown stay visible.
        if (mData.isEmpty()) {
            showLoadFailed();
        }
    }

    @Override
    public int getItemType(List list, int position) {
        return R.layout.item_mock_record;
    }

    @Override
    protected ItemHolders.Holder createHolder(View view) {
        return new Holder(view);
    }

    @Override
    public void handlerWayForItem(Object item, Holder holder, int position) {
        MockExamRecordsEntity entity = (MockExamRecordsEntity) item;
        holder.name.setText(entity.name);
        holder.info.setText(mContext.getString(R.string.txt_mock_record_end_date, entity.exaEnddate));
        bind(holder, entity);
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                // The position is read when the click happens, because the position passed to bind
                // can be stale after rows are inserted or removed.
                mItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        // 显示到最后一行时请求下一页
        if (position == mData.size() - 1 && mLoadMoreEnable && mHasMore && !mLoading && mLoadMoreListener != null) {
            // Set before posting, so another bind of the same last row sees a pending request and
            // does not queue a second one.
            mLoading = true;
            // The listener runs on a later main-thread turn through post, not inside the bind
            // pass, so a list change it makes does not happen while the row is being bound.
            holder.itemView.post(() -> mLoadMoreListener.onLoadMoreRequested());
        }
    }

    /**
     * Subclasses fill holder.score for the entity; name and end date are already set by this
     * point.
     */
    protected abstract void bind(Holder holder, MockExamRecordsEntity entity);

    /**
     * Looks up the three text views of item_mock_record once for each inflated row.
     */
    public static class Holder extends ItemHolders.Holder {
        public final TextView name;
        public final TextView info;
        public final TextView score;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.id_record_name);
            info = itemView.findViewById(R.id.id_record_info);
            score = itemView.findViewById(R.id.id_record_score);
        }
    }
}
