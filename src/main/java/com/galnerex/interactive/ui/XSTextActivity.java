/*
 * Runs a paragraph-reading task by showing TextTaskItem rows, a "current/total" counter with a
 * progress bar, and a set of controls that change with state. A ParagraphReadPresenter drives all
 * of this through the ParagraphReadView callbacks. onInitView keeps the screen awake, builds the
 * list, calls the presenter's load, and then builds the exit dialog. onInitListener sends each
 * result from the item delegate to postToMainThread. setState picks one of four control layouts.
 * When state 0 arrives with stop set, it shows a saving dialog and calls submitResult, and onSaved
 * finishes the flow by storing the answer record, opening the text preview and closing the
 * activity.
 */
package com.galnerex.interactive.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.layout.DividerDecoration;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.example.ui.widget.ProgressByNumberView;
import com.example.ui.widget.dialog.ConfirmDialog;
import com.example.ui.widget.dialog.QuestionDialog;
import com.example.ui.widget.dialog.TipDialog;
import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.analytics.AnalyticsEventAgent;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.router.AppRouter;
import com.galnerex.common.entity.AnswerRecord;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.items.InteractiveAdapter;
import com.galnerex.interactive.ui.items.TextTaskItem;
import com.galnerex.interactive.ui.items.TextTaskItemHandler;
import com.galnerex.interactive.ui.presenter.ParagraphReadPresenter;
import com.galnerex.interactive.ui.view.ParagraphReadView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Description   段落朗读 输入
 */
@Route(path = "/interactive/activity_job_task_text")
public class XSTextActivity extends XSBaseActivity
        implements View.OnClickListener, ParagraphReadView {
    private SToolBar   toolBar;
    private TextView   buttonTv;
    private TextView   titleTv;
    private ImageView  stopIv;
    private ImageView  playIv;
    private TextView   numIndexTv;
    /**
     * Shows the same current and total numbers as numIndexTv, in graphic form.
     */
    private ProgressByNumberView progressView;

    private InteractiveAdapter adapter;
    private WrapperLinerLayoutManager  layoutManager;
    /**
     * Kept as a field so onInitListener can attach the result listener to the instance that was
     * registered with the adapter.
     */
    private TextTaskItemHandler delegate;
    /**
     * Built once in onInitView and shared by the toolbar's back button and by onKeyDown.
     */
    ConfirmDialog exitDialog;

    /**
     * Returns a new ParagraphReadPresenter on each call through newPresenter.
     */
    @Override public XSCommonPresenter getPresenter() {
        return newPresenter();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_xstext;
    }

    @Override public void getData() {

    }

    /**
     * Reports the task exit to analytics whenever the activity is destroyed, whether or not the
     * answer was saved.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        AnalyticsEventAgent.getInstance().EventTaskExit();
    }

    public ParagraphReadPresenter newPresenter() {
        return new ParagraphReadPresenter();
    }

    @Override public IUIOption getUIOperational() {
        return this;
    }

    @Override public void onInitView() {
        //防止休眠
        Window window = getWindow();
        if (window != null) {
            // FLAG_KEEP_SCREEN_ON stops the display from sleeping for as long as this window is
            // shown, so a long reading is not cut off.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        toolBar = findViewById(R.id.sToolBar);
        // The question dialog is built once. The toolbar's right button shows it only when it is
        // not already showing, so repeated taps do not stack dialogs.
        QuestionDialog questionDialog = TipDialog.createQuestionDialog(this);
        toolBar.setRightClickListener(view -> {
            if (!questionDialog.isShowing()) {
                questionDialog.show();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        buttonTv = findViewById(R.id.buttonTv);
        titleTv = findViewById(R.id.titleTv);
        stopIv = findViewById(R.id.stopIv);
        playIv = findViewById(R.id.playIv);
        progressView = findViewById(R.id.progressByNumView);
        numIndexTv = findViewById(R.id.numIndexTv);

        adapter = new InteractiveAdapter();
        // Every TextTaskItem row is rendered by the delegate stored in the field.
        HashMap<Class, ItemDelegate> delegates = new HashMap<>();
        delegate = new TextTaskItemHandler();
        delegates.put(TextTaskItem.class, delegate);
        adapter.addItemDelegate(delegates);
        layoutManager = new WrapperLinerLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 15));
        // The adapter and layout manager are attached before the presenter loads, so setItems
        // always has an adapter to fill.
        recyclerView.setAdapter(adapter);

        ((ParagraphReadPresenter) mCoreHandler).load();

        // The dialog cannot be cancelled. The left button dismisses it and finishes the activity,
        // and the right button only dismisses it so reading can continue.
        exitDialog = TipDialog.builder(this).setCancelable(false).setLeftText(R.string.txt_role_play_back_sure)
                .setLeftListener((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }).setRightText(R.string.txt_role_play_back_continue)
                .setRightListener((dialog, which) -> dialog.dismiss())
                .setContent(R.string.txt_role_play_not_save_dialog).build();
    }

    @Override public void onInitListener() {
        toolBar.setLeftClickListener(view -> {
            // Checking isShowing first keeps repeated taps from calling show again on a dialog
            // that is already open.
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        });
        // All three controls share this activity's onClick, which tells them apart by view id.
        buttonTv.setOnClickListener(this);
        stopIv.setOnClickListener(this);
        playIv.setOnClickListener(this);
        // The listener is only attached when a delegate was created in onInitView.
        if (delegate != null) {
            delegate.setListener(new TextTaskItemHandler.ResultListener() {
                @Override public void deliver(JSONObject o) {
                    // Results that arrive while the activity is finishing are not passed to the
                    // presenter.
                    if (!isFinishing()) {
                        ((ParagraphReadPresenter) mCoreHandler).postToMainThread(o);
                    }
                }
            });
        }
    }

    /**
     * The name always goes into the toolbar. TextUtils.isEmpty treats both null and "" as empty,
     * and in that case the description line is hidden and cleared rather than left with old text.
     */
    @Override
    public void setTitle(String name, String descript) {
        toolBar.setCenterTxt(name);
        if (TextUtils.isEmpty(descript)) {
            titleTv.setVisibility(View.GONE);
            titleTv.setText("");
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(descript);
        }
    }

    @Override
    public void setItems(List<TextTaskItem> list) {
        // Replaces all rows: the old list is cleared before the new items are added.
        adapter.clear();
        adapter.addAll(list);
    }

    @Override
    public void setProgress(int currentNumber, int totalNumber) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(currentNumber + "/" + totalNumber);
        // Only the current number is coloured. For 12 of 20 the text is "12/20" and chars 0 to 2
        // ("12") get the primary colour.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                0, String.valueOf(currentNumber).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        numIndexTv.setText(spannable);
        // The progress view receives the same two numbers that are shown in the counter text.
        progressView.setCurrentNum(currentNumber);
        progressView.setTotalNum(totalNumber);
    }

    @Override public void setCurrentIndex(int pos) {
        // An offset of 0 places row pos at the top edge of the list; for pos 4, the fifth row is
        // aligned to the top.
        layoutManager.scrollToPositionWithOffset(pos, 0);
    }

    @Override public void onSaved(AnswerRecord answerRecord) {
        // The steps run in order: store the answer record, clear the router's copy, open the text
        // preview, close the saving dialog opened in setState, then finish.
        IntentUtils.getInstance(this).putString(answerRecord);
        AppRouter.getInstance().setAnswerRecord(null);
        AppRouter.getInstance().startTextPreview();
        DialogUtils.closeLoadingDialog();
        finish();
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    @Override
    public void setState(int type, boolean stop) {
        // Values other than 0 to 3 match no case and leave every control as it was.
        switch (type) {
            case 0:
                buttonTv.setVisibility(View.VISIBLE);
                stopIv.setVisibility(View.GONE);
                playIv.setVisibility(View.GONE);
                // When stopped, the button is hidden, a saving dialog covers the screen, and the
                // result is submitted. The dialog is closed again in onSaved.
                if (stop) {
                    buttonTv.setVisibility(View.GONE);
                    buttonTv.setText(XSResourceUtil.getString(R.string.txt_save_answer));
                    DialogUtils.showLoadingDialog(this, XSResourceUtil.getString(R.string.txt_save_answer));
                    ((ParagraphReadPresenter) mCoreHandler).submitResult();
                } else {
                    // When not stopped, the button is shown with the start-reading text.
                    buttonTv.setText(XSResourceUtil.getString(R.string.txt_start_read_text));
                }
                break;
            // The stop icon is shown with the finished background and can be tapped, which reaches
            // stopAllPlayback through onClick.
            case 1:
                buttonTv.setVisibility(View.GONE);
                stopIv.setVisibility(View.VISIBLE);
                stopIv.setBackgroundResource(R.drawable.bg_item_flow_item_finish);
                stopIv.setClickable(true);
                playIv.setVisibility(View.GONE);
                break;
            // Only the play icon is visible, and tapping it advances through playNextPiece.
            case 2:
                buttonTv.setVisibility(View.GONE);
                stopIv.setVisibility(View.GONE);
                playIv.setVisibility(View.VISIBLE);
                break;
            // The stop icon is shown with the unfinished background but made unclickable, so it
            // cannot trigger stopAllPlayback.
            case 3:
                buttonTv.setVisibility(View.GONE);
                stopIv.setVisibility(View.VISIBLE);
                stopIv.setBackgroundResource(R.drawable.bg_item_flow_item_un_finish);
                stopIv.setClickable(false);
                playIv.setVisibility(View.GONE);
                break;
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        // The text button and the play icon both call playNextPiece, and the stop icon calls
        // stopAllPlayback; any other id does nothing.
        if (id == R.id.buttonTv || id == R.id.playIv) {
            ((ParagraphReadPresenter) mCoreHandler).playNextPiece();
        } else if (id == R.id.stopIv) {
            ((ParagraphReadPresenter) mCoreHandler).stopAllPlayback();
        }
    }

    //    处理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            // The notification, home and back keys are all consumed and open the exit dialog.
            // Unlike the toolbar handler, this path does not check isShowing first.
            case KeyEvent.KEYCODE_NOTIFICATION:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                consumed = true;
                exitDialog.show();
                break;
        }
        // Keys that were not consumed are passed on to the default handling.
        return consumed || super.onKeyDown(keyCode, event);
    }
}
