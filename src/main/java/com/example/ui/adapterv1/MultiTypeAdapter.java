package com.example.ui.adapterv1;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ui.adapterv1.base.OnItemClickListener;
import com.example.ui.adapterv1.empty.EmptyLayout;
import com.example.ui.adapterv1.empty.EmptyLayoutConfig;
import com.ixnevel.corelib.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One adapter shows mixed rows: the class of each item picks the delegate that draws it, and the
 * delegate's layout id is the row's view type. mTList holds the data rows at their positions; a
 * status row (loading, empty, load failed, no network) stands in for an empty list once
 * initialize() has run, and a load-more footer may follow the data rows.
 */
public class MultiTypeAdapter extends CommonAdapter {
    public static final int FOOTER_NONE = 0, FOOTER_LOADING = 1, FOOTER_END = 2;
    private static final int STATUS_NONE = 0, STATUS_LOADING = 1, STATUS_EMPTY = 2, STATUS_FAILED = 3,
            STATUS_NO_NET = 4;
    private static final String[] STATUS_TEXT = {"", "加载中…", "暂无数据", "加载失败，下拉刷新重试", "网络不可用，请检查网络设置"};

    protected List mTList = new ArrayList();
    protected Delegates mItemDataDelegates = new Delegates();
    protected boolean isShowEmpty = true;
    protected boolean mIsFirstLoading = true;
    private boolean statusEnabled;
    private int status = STATUS_NONE;
    private int footer = FOOTER_NONE;
    private Pair<EmptyLayoutConfig, EmptyLayout> emptyLayout;
    private OnItemClickListener clickListener;

    /** Switches the status rows on, with the flags the subclass has set. */
    protected void initialize() {
        statusEnabled = true;
        setStatus(mIsFirstLoading ? STATUS_LOADING : STATUS_NONE);
    }

    protected void init() {
        initialize();
    }

    public void addItemDelegate(Map<Class, ItemDelegate> delegates) {
        mItemDataDelegates.delegates.putAll(delegates);
        notifyDataSetChanged();
    }

    public <T> void setItemClickListener(OnItemClickListener<T> listener) {
        clickListener = listener;
    }

    public void setEmptyLayout(Pair<EmptyLayoutConfig, EmptyLayout> emptyLayout) {
        this.emptyLayout = emptyLayout;
    }

    public void clear() {
        mTList.clear();
        notifyDataSetChanged();
    }

    public void addAll(Collection<?> items) {
        mTList.addAll(items);
        setStatus(mTList.isEmpty() && isShowEmpty ? STATUS_EMPTY : STATUS_NONE);
    }

    public void addItem(Object item) {
        mTList.add(item);
        setStatus(STATUS_NONE);
    }

    /** Data rows only, without status or footer rows. */
    public int getDataCount() {
        return mTList.size();
    }

    public void hideStatusView() {
        setStatus(STATUS_NONE);
    }

    public void resetStatus() {
        hideStatusView();
    }

    public void showLoadFailed() {
        setStatus(STATUS_FAILED);
    }

    public void onNetAvailable() {
        showLoadFailed();
    }

    public void showNoNetwork() {
        setStatus(STATUS_NO_NET);
    }

    public void onNetUnavailable() {
        showNoNetwork();
    }

    /** For LoadMoreHelper: the row after the data. */
    public void setFooterState(int footer) {
        this.footer = footer;
        notifyDataSetChanged();
    }

    private void setStatus(int status) {
        this.status = status;
        notifyDataSetChanged();
    }

    private boolean statusShown() {
        return statusEnabled && status != STATUS_NONE && mTList.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mTList.size() + (statusShown() ? 1 : 0) + (footer != FOOTER_NONE && !mTList.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mTList.size()) {
            return mItemDataDelegates.getItemViewType(mTList, position);
        }
        return R.layout.ui_item_status;
    }

    @Override
    public ItemHolders.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0: an item class without a delegate has nothing to draw it.
        View view = viewType == 0 ? new View(parent.getContext())
                : LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return createHolder(view);
    }

    protected ItemHolders.Holder createHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final ItemHolders.Holder holder, int position) {
        if (position >= mTList.size()) {
            TextView text = holder.getView(R.id.ui_status_text);
            if (statusShown()) {
                text.setText(STATUS_TEXT[status]);
                if (status == STATUS_EMPTY && emptyLayout != null) {
                    emptyLayout.second.bind(text, emptyLayout.first);
                }
            } else {
                text.setText(footer == FOOTER_LOADING ? "正在加载…" : "没有更多了");
            }
            return;
        }
        Object item = mTList.get(position);
        ItemDelegate delegate = mItemDataDelegates.get(item);
        if (clickListener != null) {
            // Set before binding, so a delegate that sets its own row listener replaces this one.
            holder.itemView.setOnClickListener(v -> {
                int p = holder.getAdapterPosition();
                if (p >= 0 && p < mTList.size()) {
                    clickListener.onClick(v, holder, mTList.get(p), p);
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                int p = holder.getAdapterPosition();
                if (p >= 0 && p < mTList.size()) {
                    clickListener.onLongClick(v, holder, mTList.get(p), p);
                }
                return true;
            });
        }
        if (delegate != null) {
            delegate.handlerWayForItem(item, holder, position);
        }
    }

    /**
     * The delegates, keyed by item class (a subclass falls back to its superclass's delegate).
     */
    public static class Delegates {
        final Map<Class, ItemDelegate> delegates = new HashMap<>();

        public ItemDelegate get(Object item) {
            for (Class c = item.getClass(); c != null; c = c.getSuperclass()) {
                ItemDelegate delegate = delegates.get(c);
                if (delegate != null) {
                    return delegate;
                }
            }
            return null;
        }

        /** The layout id of the row at position, or 0 when its class has no delegate. */
        public int getItemViewType(List items, int position) {
            ItemDelegate delegate = get(items.get(position));
            return delegate == null ? 0 : delegate.getItemType(items, position);
        }
    }
}
