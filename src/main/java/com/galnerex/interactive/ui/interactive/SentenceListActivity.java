/*
 * The XSBaseActivity hooks (getPresenter, onInitView, onInitListener, getData) set up a
 * SentenceListPresenter reached through mCoreHandler, and this activity receives its
 * SentenceListView callbacks. getData fetches the category's cached answers, and load() merges
 * them into SentenceItem rows for the presenter. The presenter then calls setSentences and the
 * per-row refresh methods. Playback and recording state live here in playingIndex and
 * recordingItem, and RowDelegate reads both on every bind to label the buttons. Each change to
 * either field is followed by a refresh of the affected rows. A finished recording is scored and
 * submitted on its own. The commit button submits everything, and showResult opens
 * ScoreMenuActivity.
 */
package com.galnerex.interactive.ui.interactive;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.engine.EvalResult;
import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.ItemHolders;
import com.example.ui.adapterv1.MultiItemAdapter;
import com.example.ui.widget.dialog.LoadingDialog;
import com.example.ui.widget.dialog.TipDialog;
import com.example.ui.widget.toolbar.SToolBar;
import com.galnerex.common.entity.PieceTaskEntity;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.items.sentence.SentenceItem;
import com.galnerex.interactive.ui.presenter.InteractiveSpeakPresenter;
import com.galnerex.interactive.ui.presenter.SentenceListPresenter;
import com.galnerex.interactive.ui.util.ResultParser;
import com.galnerex.interactive.ui.view.SentenceListView;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;

import io.reactivex.disposables.Disposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 句子列表: the sentences of a category (Parcelable extra "task_detail.data"); each can be played,
 * recorded and scored, and is sent on its own; the submit button sends all and shows the result.
 */
@Route(path = "/interactive/activity_sentence_list")
public class SentenceListActivity extends XSBaseActivity implements SentenceListView {

    private final MultiItemAdapter adapter = new MultiItemAdapter();
    private LoadingDialog loadingDialog;
    /** The row being recorded, or null. */
    private SentenceItem recordingItem;
    /**
     * -1 means nothing is playing. It is compared with item.index in play() and with the bind
     * position in RowDelegate, so an item's index must equal its adapter position for the toggle
     * and the stop label to agree.
     */
    private int playingIndex = -1;

    @Override public XSCommonPresenter getPresenter() {
        return new SentenceListPresenter();
    }

    @Override public IUIOption getUIOperational() {
        return this;
    }

    @Override public int getLayoutID() {
        return R.layout.activity_sentence_list;
    }

    /**
     * Casts the base class's mCoreHandler. This throws ClassCastException unless the
     * SentenceListPresenter from getPresenter is what ended up there.
     */
    private SentenceListPresenter presenter() {
        return (SentenceListPresenter) mCoreHandler;
    }

    @Override public void onInitView() {
        ((SToolBar) findViewById(R.id.sToolBar)).setLeftClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        HashMap<Class, ItemDelegate> delegates = new HashMap<>();
        delegates.put(SentenceItem.class, new RowDelegate());
        adapter.addItemDelegate(delegates);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, the frequent notifyItemChanged calls redraw rows in place without
        // the default change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // One dialog serves both the download callbacks and showLoading/hideLoading, so whichever
        // dismisses first hides it for both.
        loadingDialog = TipDialog.createLoadingDialog(this);
    }

    @Override public void onInitListener() {
        findViewById(R.id.commitBt).setOnClickListener(v -> presenter().submit());
    }

    /** The category's saved answers are fetched first, so that loading sends them back unchanged. */
    @Override public void getData() {
        // The category is an int here and is passed to the presenter as a String in load().
        PieceTaskEntity task = getIntent().getParcelableExtra("task_detail.data");
        InteractiveSpeakPresenter.answerCache(task.resultId, task.category)
                .subscribe(new XSObserver<String>() {
                    @Override public void onSubscribe(Disposable d) {
                    }

                    @Override public void onNext(String result) {
                        // The rows are built only when the cached answers arrive. If onNext never
                        // fires, the list stays empty.
                        load(task, ResultParser.parseAnswers(result));
                    }

                    @Override public void onComplete() {
                    }
                });
    }

    /** One row per content sentence, with the saved answer of its id when there is one. */
    private void load(PieceTaskEntity task, String answersJson) {
        List<SentenceItem> items = new ArrayList<>();
        Map<String, JSONObject> answers = ResultParser.answerMap(answersJson);
        try {
            JSONArray content = new JSONObject(task.content).getJSONArray("content");
            for (int i = 0; i < content.length(); i++) {
                JSONObject sentence = content.getJSONObject(i);
                SentenceItem item = new SentenceItem();
                item.contentId = sentence.optString("id");
                item.refText = sentence.optString("astring");
                item.remoteUrl = sentence.optString("soundEngUrl");
                item.localPath = FileUtil.getFileUrl(item.remoteUrl);
                // An empty answer marks a row as unscored, and RowDelegate hides the score for
                // such rows. A saved answer with "quality" fills answer and recordUrl. A saved
                // answer without "quality" still sets score, but that score stays hidden because
                // answer remains "".
                item.answer = "";
                JSONObject answer = answers.get(item.contentId);
                if (answer != null) {
                    item.score = answer.optInt("score");
                    JSONObject quality = answer.optJSONObject("quality");
                    if (quality != null) {
                        item.answer = quality.toString();
                        item.recordUrl = quality.optString("audioUrl");
                    }
                }
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        presenter().load(items, task.resultId, String.valueOf(task.category), true);
    }

    private void play(SentenceItem item, boolean mine) {
        // Any current audio stops first, so at most one sentence plays at a time.
        presenter().stopPlayback();
        // Tapping the row that is already playing acts as stop. For example, with row 2 playing,
        // another tap on row 2 stops it and returns, while a tap on row 5 stops row 2 and starts
        // row 5.
        if (playingIndex == item.index) {
            presenter().updateItemState(item, false);
            return;
        }
        presenter().updateItemState(item, true);
        // Both completion and error put the row back to not playing. An error also shows the
        // no-audio toast.
        AudioStateCallback callback = new AudioStateCallback() {
            @Override public void audioPlayComplete() {
                presenter().updateItemState(item, false);
            }

            @Override public void audioUrlDuration(long duration) {
            }

            @Override public void audioPlayError() {
                presenter().updateItemState(item, false);
                ToastUtils.showCenterToast(XSResourceUtil.getString(R.string.txt_no_audio));
            }
        };
        // mine selects the user's own recording for this row; otherwise the reference sentence
        // plays.
        if (mine) {
            presenter().playRecordedAudio(item, callback);
        } else {
            presenter().playSentence(item, callback);
        }
    }

    private void record(SentenceItem item) {
        // While any row is recording, a tap on a record button only stops that recording. It never
        // starts a second one.
        if (recordingItem != null) {
            presenter().stopRecording();
            return;
        }
        // Playback is stopped before recording, so the two never overlap.
        presenter().stopPlayback();
        recordingItem = item;
        // Refreshing after setting recordingItem makes the row's record button show the stop
        // label.
        presenter().refreshItem(item);
        presenter().startRecording(item, new XSSoundEngineHelper.XSSoundCallBack() {
            @Override public void onResult(JSONObject result) {
                // Engine callbacks may arrive off the main thread. The row fields and adapter are
                // touched only after switching to it.
                UIThreadUtil.ensureRunOnMainThread(() -> {
                    JSONObject overall = result.optJSONObject("result");
                    // The score is read from result.result.overall, or 0 when that object is
                    // missing.
                    item.score = overall == null ? 0 : overall.optInt("overall");
                    item.answer = result.toString();
                    item.recordUrl = result.optString("audioUrl");
                    item.recordPath = FileUtil.getRecordPath(result.optString("tokenId"));
                    // Cleared before the refresh, so the button goes back to the record label and
                    // the next record tap starts a new recording.
                    recordingItem = null;
                    presenter().refreshItem(item);
                    // Each scored recording is sent right away, separately from the commit button.
                    presenter().submitSingle(item);
                });
            }

            // Ending without a result also clears the recording state. If both onResult and onEnd
            // run, the second clear changes nothing.
            @Override public void onEnd(EvalResult result) {
                UIThreadUtil.ensureRunOnMainThread(() -> {
                    recordingItem = null;
                    presenter().refreshItem(item);
                });
            }

            @Override public void onError(int code, String msg) {
            }

            @Override public void onUpdateVolume(int volume) {
            }

            @Override public void onRecordStop() {
            }

            @Override public void onStartRecord() {
            }

            @Override public void onRecordingBuffer(byte[] buffer, int size) {
            }
        });
    }

    @Override public void setSentences(List<SentenceItem> sentences) {
        // The old rows are cleared first, so a second call replaces the list instead of appending
        // to it.
        adapter.clear();
        adapter.addAll(sentences);
    }

    /**
     * Both the old and the new rows are notified, so the previous row's play button reverts. For
     * example, with old=3 and index=5 playing, playingIndex becomes 5 and rows 3 and 5 redraw;
     * with playing=false, playingIndex becomes -1.
     */
    @Override public void setItemSelected(int index, boolean playing) {
        int old = playingIndex;
        playingIndex = playing ? index : -1;
        if (old >= 0) adapter.notifyItemChanged(old);
        if (index >= 0) adapter.notifyItemChanged(index);
    }

    @Override public void refreshItem(int index) {
        adapter.notifyItemChanged(index);
    }

    @Override public void notifyItem(int index, SentenceItem item) {
        adapter.notifyItemChanged(index);
    }

    @Override public void onDownloadStart() {
        loadingDialog.show();
    }

    @Override public void onDownloadDone() {
        loadingDialog.dismiss();
    }

    @Override public void onDownloadFailed() {
        loadingDialog.dismiss();
        ToastUtils.showCenterToast(XSResourceUtil.getString(R.string.txt_download_failed));
    }

    /**
     * The redo and allComplete flags are passed unchanged to ScoreMenuActivity.start.
     */
    @Override public void showResult(int score, String category, String resultId, boolean redo, boolean allComplete) {
        ScoreMenuActivity.start(this, score, category, resultId, redo, allComplete);
    }

    @Override public void showLoading() {
        loadingDialog.show();
    }

    @Override public void hideLoading() {
        loadingDialog.dismiss();
    }

    /** A sentence row: text and score always, the three buttons when the row is selected. */
    private class RowDelegate implements ItemDelegate {
        /**
         * Every row uses the same layout, whose id doubles as the view type.
         */
        @Override public int getItemType(List list, int position) {
            return R.layout.item_sentence_list;
        }

        @Override public void handlerWayForItem(Object o, ItemHolders.Holder holder, int position) {
            SentenceItem item = (SentenceItem) o;
            holder.setText(R.id.contentTv, item.refText);
            TextView scoreTv = holder.getView(R.id.scoreTv);
            // A score is shown only for rows with a non-empty answer, whether it was loaded from
            // the cache or just recorded.
            boolean scored = item.answer != null && !item.answer.isEmpty();
            scoreTv.setText(scored ? String.valueOf(item.score) : "");
            // GRADES is indexed by level minus 1, so getScoreLevel must return 1 to GRADES.length.
            // The colour is set even when the score text is empty.
            scoreTv.setTextColor(XSResourceUtil.getColor(ResultParser.GRADES[ResultParser.getScoreLevel(item.score) - 1]));
            // The play, mine and record buttons appear only on selected rows.
            holder.getView(R.id.buttonLl).setVisibility(item.selected ? View.VISIBLE : View.GONE);
            ((Button) holder.getView(R.id.playBt)).setText(playingIndex == position
                    ? R.string.txt_speak_stop : R.string.txt_speak_play);
            ((Button) holder.getView(R.id.recordBt)).setText(recordingItem == item
                    ? R.string.txt_speak_stop : R.string.txt_speak_record);
            holder.getView(R.id.parentLl).setOnClickListener(v -> {
                // Selection is locked while any row records, so the recording row cannot be
                // collapsed mid-recording.
                if (recordingItem != null) return;
                item.selected = !item.selected;
                // The flag is flipped on the item first, and then the presenter is told the new
                // state and the row is redrawn.
                presenter().selectItem(item, item.selected);
                presenter().refreshItem(item);
            });
            holder.getView(R.id.playBt).setOnClickListener(v -> play(item, false));
            holder.getView(R.id.myBt).setOnClickListener(v -> play(item, true));
            holder.getView(R.id.recordBt).setOnClickListener(v -> record(item));
        }
    }
}
