/*
 * Shows a preview of the task's results as WordPreviewItem rows rendered by a
 * SentencePreviewHandler, and acts as the PracticeView for a PracticePresenter. onInitView builds
 * the list, creates the cache dialog and asks the presenter to loadFromIntent. The commit button
 * opens the shared saving dialog from DialogUtils and calls submitResults(true). That dialog is
 * closed by showItems, closeSavingDialog or onSubmitResult. A separate LoadingDialog field is
 * opened and closed only through showLoadingDialog and dismissLoadingDialog.
 */
package com.galnerex.interactive.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.MultiItemAdapter;
import com.example.ui.adapterv1.layout.DividerDecoration;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.example.ui.widget.dialog.CacheDialog;
import com.example.ui.widget.dialog.LoadingDialog;
import com.example.ui.widget.dialog.TipDialog;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.router.AppRouter;
import com.galnerex.common.cache.CacheManager;
import com.galnerex.common.entity.PieceTaskEntity;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.interactive.ScoreMenuActivity;
import com.galnerex.interactive.ui.items.SentencePreviewHandler;
import com.galnerex.interactive.ui.items.WordPreviewItem;
import com.galnerex.interactive.ui.presenter.PracticePresenter;
import com.galnerex.interactive.ui.view.PracticeView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Description 预览展示题目
 */
@Route(path = "/interactive/activity_job_task_text_preview")
public class XSTextPreviewActivity extends XSBaseActivity implements PracticeView {

    private SToolBar                   toolBar;
    private Button                     commitButton;
    private MultiItemAdapter           adapter;
    /**
     * Kept as a field so setScrollEnabled can toggle list scrolling after setup.
     */
    private WrapperLinerLayoutManager  layoutManager;
    /**
     * Kept as a field so onInitListener can attach its listener to the instance registered with
     * the adapter.
     */
    private SentencePreviewHandler     textDelegate;
    private LoadingDialog              loadingDialog;
    private CacheDialog                cacheDialog;

    /**
     * Returns a new PracticePresenter on each call through newPresenter.
     */
    @Override public XSCommonPresenter getPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_xstext_preview;
    }

    public PracticePresenter newPresenter() {
        return new PracticePresenter();
    }

    @Override public IUIOption getUIOperational() {
        return this;
    }

    @Override public void getData() {

    }

    /**
     * Unlike the sentence preview, setup here does not depend on getIntent; the presenter reads
     * its own input through loadFromIntent.
     */
    @Override public void onInitView() {
        toolBar = findViewById(R.id.sToolBar);
        commitButton = findViewById(R.id.commitBt);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MultiItemAdapter();
        HashMap<Class, ItemDelegate> delegates =
                new HashMap<>();
        textDelegate = new SentencePreviewHandler();
        // Every WordPreviewItem row is rendered by textDelegate.
        delegates.put(WordPreviewItem.class, textDelegate);
        adapter.addItemDelegate(delegates);
        layoutManager = new WrapperLinerLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(
                new DividerDecoration(this, 0, 1, XSResourceUtil.getColor(R.color.color_e8e8e8)));
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, refreshItem rebinds a row without a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // The cache dialog is created before loadFromIntent, so showCacheDialog has a dialog to
        // show if it is called during loading.
        cacheDialog = TipDialog.createCacheDialog(this);
        ((PracticePresenter) mCoreHandler).loadFromIntent();
        loadingDialog = TipDialog.createLoadingDialog(this);
    }

    @Override public void onInitListener() {
        toolBar.setLeftClickListener(view -> showExitDialog());
        // The saving dialog opened here stays up until onSubmitResult or closeSavingDialog closes
        // it.
        commitButton.setOnClickListener(view -> {
            DialogUtils.showLoadingDialog(this, XSResourceUtil.getString(R.string.txt_save_answer));
            ((PracticePresenter) mCoreHandler).submitResults(true);
        });
        // Both callbacks are ignored once the activity is finishing. Scores go to postEvaluation,
        // and errors are shown as a centred toast.
        textDelegate.setListener(new SentencePreviewHandler.SentenceListener() {
            @Override public void onScored(JSONObject o, WordPreviewItem item) {
                if (!isFinishing()) {
                    ((PracticePresenter) mCoreHandler).postEvaluation(o, item);
                }
            }

            @Override public void showError(String msg) {
                if (!isFinishing()) {
                    XSTextPreviewActivity.this.showMessage(msg);
                }
            }
        });

    }

    @Override public void showMessage(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    @Override public void closeSavingDialog() {
        // Closes the shared DialogUtils dialog, which is the one the commit button opened.
        DialogUtils.closeLoadingDialog();
    }

    @Override public void showLowMemoryDialog() {
        // The dialog cannot be cancelled. The left button only dismisses it, and the right button
        // dismisses it before the cache clear starts.
        TipDialog.messageBuilder(this).setCancelable(false).setLeftText(R.string.txt_add_to_class_cancel)
                .setLeftListener((dialog, which) -> dialog.dismiss()).setRightText(R.string.txt_clear_cache)
                .setRightListener((dialog, which) -> {
                    dialog.dismiss();
                    // clearing the cache runs off the UI thread
                    UIThreadUtil.runOnWorkThread(() -> CacheManager.getInstance().clearCache(this));
                }).setTitle("内存空间不足100M！").setMessage("需清除缓存才能作答").build().show();
    }

    @Override public void showCacheDialog() {
        cacheDialog.show();
        // The listener fires on every dismissal, including the one from dismissCacheDialog, so any
        // close cancels the presenter's downloads.
        cacheDialog.setOnDismissListener(dialog -> ((PracticePresenter) mCoreHandler).cancelDownloads());
    }

    @Override public void dismissCacheDialog() {
        cacheDialog.dismiss();
    }

    @Override public void setScrollEnabled(boolean enabled) {
        layoutManager.setScrollEnabled(enabled);

    }

    @Override public void setCommitEnabled(boolean enable) {
        // Enabled and clickable are set together, so a disabled button also ignores clicks.
        commitButton.setEnabled(enable);
        commitButton.setClickable(enable);
    }

    @Override
    public void refreshItem(int position) {
        // Only the single row at position is rebound.
        adapter.notifyItemRangeChanged(position, 1);
    }

    @Override public void showItems(List<WordPreviewItem> list) {
        // Closes the shared loading dialog before replacing all rows with the new list.
        DialogUtils.closeLoadingDialog();
        adapter.clear();
        adapter.addAll(list);
    }

    @Override public void onSubmitResult(PieceTaskEntity entity, boolean isContinue) {
        // The saving dialog always closes here. If isContinue is true, the activity stays open;
        // otherwise it stores the entity, clears the router's piece task, and finishes.
        DialogUtils.closeLoadingDialog();
        if (!isContinue) {
            IntentUtils.getInstance(this).putString(entity);
            AppRouter.getInstance().setPieceTask(null);
            finish();
        }
    }

    //    处理返回键
    final void showExitDialog() {
        // The dialog can be cancelled. The left button dismisses it and finishes the activity, and
        // the right button only dismisses it.
        TipDialog.builder(this).setContent(R.string.txt_is_login_out)
                .setRightListener((dialog, which) -> dialog.dismiss())
                .setLeftListener((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setCancelable(true)
                .setRightText(R.string.txt_answer)
                .setLeftText(R.string.txt_login_out)
                .build()
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            // Only the back key is consumed, and it opens the exit dialog; other keys fall through
            // to super.
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                consumed = true;
                break;
        }
        return consumed || super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the LoadingDialog field, which is separate from the DialogUtils dialog used for
     * saving.
     */
    @Override public void dismissLoadingDialog() {
        loadingDialog.dismiss();
    }

    @Override public void showScoreMenu(String category, String resultId, int score, boolean redo, boolean completeAll) {
        // ScoreMenuActivity.start takes score before category, which differs from this method's
        // parameter order.
        ScoreMenuActivity.start(this, score, category, resultId, redo, completeAll);
    }

    @Override public void showLoadingDialog() {
        loadingDialog.show();
    }

    @Override public void finishWithResult() {
        // Stores the presenter's result id in AppRouter under this fixed key, then closes the
        // activity.
        AppRouter.getInstance().putValue(((PracticePresenter) mCoreHandler).getResultId(),
                "xs_parcelable_role_play_cmd_continue_value");
        finish();
    }
}
