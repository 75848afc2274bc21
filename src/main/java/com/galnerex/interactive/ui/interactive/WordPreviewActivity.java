/*
 * Shows the word rows of an answer record in a list and lets PracticePresenter drive the screen.
 * onInitView builds the list, its single row delegate and the two dialogs, then hands the intent's
 * parcelable to the presenter, so the presenter's later calls (showItems, refreshItem, the dialog
 * methods) find their views ready. A score from a row travels back through the delegate's callback
 * to postEvaluation, and the commit button calls submitTask. The presenter answers through the
 * PracticeView methods implemented here, ending either in the score menu or in finishWithResult.
 */
package com.galnerex.interactive.ui.interactive;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.MultiItemAdapter;
import com.example.ui.adapterv1.layout.DividerDecoration;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.example.ui.widget.dialog.CacheDialog;
import com.example.ui.widget.dialog.LoadingDialog;
import com.example.ui.widget.dialog.TipDialog;
import com.example.ui.widget.toolbar.SToolBar;
import com.galnerex.common.entity.PieceTaskEntity;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.items.WordPreviewDelegate;
import com.galnerex.interactive.ui.items.WordPreviewItem;
import com.galnerex.interactive.ui.presenter.PracticePresenter;
import com.galnerex.interactive.ui.view.PracticeView;
import com.galnerex.router.AppRouter;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.ixnevel.corelib.utils.XSScreenUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 单词预览: the word rows of an answer record (Parcelable extra "task_detail.data"); each word can be
 * played, recorded and scored ("en.word.score"), and the category is submitted from here.
 */
public class WordPreviewActivity extends XSBaseActivity implements PracticeView {

    private SToolBar toolBar;
    private Button commitButton;
    private MultiItemAdapter adapter;
    private WrapperLinerLayoutManager layoutManager;
    private WordPreviewDelegate wordDelegate;
    private LoadingDialog loadingDialog;
    private CacheDialog cacheDialog;

    /**
     * presenter() casts mCoreHandler to PracticePresenter, so the presenter created here must stay
     * of that type or that cast fails.
     */
    @Override public XSCommonPresenter getPresenter() {
        return new PracticePresenter();
    }

    /**
     * The activity itself is the UI interface the presenter calls back.
     */
    @Override public IUIOption getUIOperational() {
        return this;
    }

    @Override public int getLayoutID() {
        return R.layout.activity_xssentence_preview;
    }

    @Override public void getData() {
    }

    private PracticePresenter presenter() {
        return (PracticePresenter) mCoreHandler;
    }

    @Override public void onInitView() {
        toolBar = findViewById(R.id.sToolBar);
        commitButton = findViewById(R.id.commitBt);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MultiItemAdapter();
        // WordPreviewItem is the only row type, bound by one delegate; the delegate is kept in a
        // field so onInitListener can attach the score callback to it.
        HashMap<Class, ItemDelegate> delegates = new HashMap<>();
        wordDelegate = new WordPreviewDelegate();
        delegates.put(WordPreviewItem.class, wordDelegate);
        adapter.addItemDelegate(delegates);
        layoutManager = new WrapperLinerLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(
                new DividerDecoration(this, 0, 1, XSResourceUtil.getColor(R.color.color_e8e8e8)));
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the one-row change sent by refreshItem redraws the row in place
        // instead of running a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        cacheDialog = TipDialog.createCacheDialog(this);
        loadingDialog = TipDialog.createLoadingDialog(this);
        // Kept as the last step because the presenter may answer at once through showItems or the
        // dialog methods, which need the adapter and dialogs built above; getParcelableExtra gives
        // null when the extra is absent.
        presenter().initFromParcel(getIntent().getParcelableExtra("task_detail.data"), 0);
    }

    @Override public void onInitListener() {
        toolBar.setLeftClickListener(view -> finish());
        // A result arriving while the activity is finishing is dropped, so no evaluation is posted
        // for a screen that is closing.
        wordDelegate.setScoreCallback((json, item) -> {
            if (!isFinishing()) {
                presenter().postEvaluation(json, item);
            }
        });
        commitButton.setOnClickListener(v -> {
            // isFastClick filters a quick second tap, so one press submits once.
            if (!XSScreenUtils.isFastClick()) {
                presenter().submitTask();
            }
        });
    }

    @Override public void showMessage(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    @Override public void closeSavingDialog() {
    }

    @Override public void showLowMemoryDialog() {
        ToastUtils.showCenterToast("内存空间不足100M！需清除缓存才能作答");
    }

    @Override public void showCacheDialog() {
        // The listener is set again on each show; any dismissal, by the user or through
        // dismissCacheDialog, calls cancelDownloads.
        cacheDialog.show();
        cacheDialog.setOnDismissListener(dialog -> presenter().cancelDownloads());
    }

    @Override public void dismissCacheDialog() {
        cacheDialog.dismiss();
    }

    @Override public void refreshItem(int index) {
        adapter.notifyItemRangeChanged(index, 1);
    }

    @Override public void setScrollEnabled(boolean enabled) {
        layoutManager.setScrollEnabled(enabled);
    }

    @Override public void setCommitEnabled(boolean enable) {
        // Both enabled and clickable are set, so a disabled button neither looks active nor takes
        // taps.
        commitButton.setEnabled(enable);
        commitButton.setClickable(enable);
    }

    @Override public void showItems(List<WordPreviewItem> list) {
        // Replaces the whole list rather than appending to the current rows.
        adapter.clear();
        adapter.addAll(list);
    }

    @Override public void onSubmitResult(PieceTaskEntity entity, boolean isContinue) {
    }

    @Override public void dismissLoadingDialog() {
        loadingDialog.dismiss();
    }

    @Override public void showScoreMenu(String category, String resultId, int score, boolean redo, boolean completeAll) {
        ScoreMenuActivity.start(this, score, category, resultId, redo, completeAll);
    }

    @Override public void showLoadingDialog() {
        loadingDialog.show();
    }

    @Override public void finishWithResult() {
        // Leaves the presenter's result id in AppRouter under the continue-command key before
        // closing, for the screen that opened this one to pick up.
        AppRouter.getInstance().putValue(presenter().getResultId(), "xs_parcelable_role_play_cmd_continue_value");
        finish();
    }
}
