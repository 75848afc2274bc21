/*
 * Loads one "pian" of a paragraph-reading task and splits its "duan" entries into TextTaskItems.
 * It then drives a play, record and score loop over those items and finally submits the answers.
 * load parses the task content into pieces. playNextPiece highlights the item at pieceIndex and
 * plays its audio. startRecording and stopRecording drive the sound engine. postToMainThread
 * passes a result to MainThreadAction, which stores the score, advances pieceIndex and calls
 * playNextPiece again. submitResult merges the new answers into the earlier ones and hands an
 * AnswerRecord to the view. attach creates the recorder and sound engine that playback and
 * recording use, and deAttach releases them.
 */
package com.galnerex.interactive.ui.presenter;

import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.base.XSCommonPresenter;
import com.ixnevel.corelib.core.base.uioption.IUIOption;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.core.network.Api;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.entity.BaseEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;
import com.ixnevel.corelib.utils.UIThreadUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.core.config.AppConfig;
import com.galnerex.common.config.AppConfig2;
import com.galnerex.common.entity.AnswerRecord;
import com.galnerex.common.entity.PieceTaskEntity;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.util.ResultParser;
import com.galnerex.interactive.ui.view.ParagraphReadView;
import com.galnerex.interactive.ui.items.TextTaskItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphReadPresenter extends XSCommonPresenter<ParagraphReadView> {

    private PieceTaskEntity taskEntity;
    /**
     * One item per "duan" entry that has a "sentence" array, in content order; package-private so
     * MainThreadAction can update the current item.
     */
    List<TextTaskItem> pieces = new ArrayList<>();
    /**
     * Position of the paragraph being played or recorded; once it equals pieces.size(),
     * playNextPiece and updateState treat the pian as finished.
     */
    int pieceIndex = 0;
    private String recordPath;
    private IJKAudioRecorder recorder;
    private XSSoundEngineHelper soundEngine;
    /**
     * Set when load runs; submitResult measures elapsed seconds from it.
     */
    private long startTime;

    /**
     * Expects content shaped as
     * {"content":[{"pian_name","duan":[{"sentence":[{"text","sound","id"}]}]}]} and reads only the
     * pian at taskEntity.pieceIndex. pieces is not cleared first; new items are appended to it.
     */
    public void load() {
        startTime = System.currentTimeMillis();
        recordPath = AppConfig2.getRecordPath();
        taskEntity = IntentUtils.getInstance(AppConfig.getInstance().getContext())
                .getEntity(PieceTaskEntity.class);
        try {
            JSONObject root = new JSONObject(taskEntity.content);
            if (root.has("content")) {
                JSONArray content = root.optJSONArray("content");
                // Example: with three pians, pieceIndex 2 parses the third one, while pieceIndex 3
                // skips parsing and leaves pieces empty.
                if (content.length() >= 1 && content.length() > taskEntity.pieceIndex) {
                    JSONObject pian = content.optJSONObject(taskEntity.pieceIndex);
                    String pian_name = pian.optString("pian_name");
                    if (isAttached()) {
                        mUIOption.setTitle(taskEntity.title, pian_name);
                    }
                    if (pian.has("duan")) {
                        JSONArray duan = pian.optJSONArray("duan");
                        for (int i = 0; i < duan.length(); i++) {
                            TextTaskItem item = new TextTaskItem();
                            // sb joins the sentence texts with no separator for display, while
                            // textSb ends each one with "#". For example, "Hi." and "Bye." give
                            // text "Hi.Bye." and recordPath "Hi.#Bye.#".
                            StringBuilder sb = new StringBuilder();
                            StringBuilder textSb = new StringBuilder();
                            JSONObject jsonObject = duan.optJSONObject(i);
                            // A "duan" without "sentence" adds no item, so item.index keeps the
                            // JSON position i and can differ from the item's position in pieces.
                            if (jsonObject.has("sentence")) {
                                JSONArray sentence = jsonObject.optJSONArray("sentence");
                                List<String> audios = new ArrayList<>();
                                List<String> tags = new ArrayList<>();
                                for (int j = 0; j < sentence.length(); j++) {
                                    JSONObject s = sentence.optJSONObject(j);
                                    if (s.has("text")) {
                                        String text = s.optString("text");
                                        sb.append(text);
                                        textSb.append(text).append("#");
                                    }
                                    if (s.has("sound")) {
                                        String url = s.optString("sound");
                                        audios.add(FileUtil.getFileUrl(url));
                                    }
                                    if (s.has("id")) {
                                        String id = s.optString("id");
                                        tags.add(id);
                                    }
                                }
                                item.text = sb.toString();
                                item.index = i;
                                item.recordPath = textSb.toString();
                                item.audioPaths = audios;
                                item.tags = tags;
                                item.recorder = this;
                                pieces.add(item);
                            }
                        }
                    }
                }

                // Runs whenever the root has "content", even when the requested pian was out of
                // range.
                showProgress(content.length());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        refreshView();
    }

    /**
     * Passes a 1-based position counted in pians, not paragraphs: pieceIndex 0 with four pians
     * gives (1, 4).
     */
    private void showProgress(int length) {
        if (isAttached()) {
            mUIOption.setProgress(taskEntity.pieceIndex + 1, length);
        }
    }

    private void refreshView() {
        if (isAttached()) {
            mUIOption.setItems(pieces);
            mUIOption.setCurrentIndex(pieceIndex);
        }
    }

    /**
     * Keeps earlier answers whose content_id is not in this piece, then adds one entry per
     * sentence id with its paragraph's score. Only the very last id gets isOver "1". Each entry
     * also goes into params under "question_and_answer[id]".
     */
    private JSONArray buildAnswers(HashMap<String, Object> params) {
        List<String> tags = ResultParser.parseContentIds(taskEntity.content, taskEntity.pieceIndex);
        // 拼接回答
        JSONArray answers = new JSONArray();
        try {
            // Each stored answer is a JSON object in string form. An entry that fails to parse
            // ends this loop, so older answers after it are not kept.
            JSONArray oldAnswers = new JSONArray(taskEntity.answers);
            for (int i = 0; i < oldAnswers.length(); i++) {
                JSONObject jsonObject = new JSONObject(oldAnswers.getString(i));
                String contentID = jsonObject.getString("content_id");
                if (!tags.contains(contentID)) {
                    answers.put(oldAnswers.optString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every sentence id of a paragraph gets that paragraph's score and raw result, because
        // scoring is done per paragraph.
        for (int j = 0; j < pieces.size(); j++) {
            TextTaskItem item = pieces.get(j);
            for (int i = 0; i < item.tags.size(); i++) {
                String tag = item.tags.get(i);
                JSONObject temp = new JSONObject();
                try {
                    temp.put("content_id", tag);
                    temp.put("score", item.score);
                    // item.subtitle holds the raw result JSON written by MainThreadAction. If it
                    // fails to parse, the entry is still added with only content_id and score.
                    JSONObject subtitle = new JSONObject(item.subtitle);
                    temp.put("quality", subtitle);
                    temp.put("result", "");
                    if (j == pieces.size() - 1 && i == item.tags.size() - 1) {
                        temp.put("isOver", "1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // params carries each answer object keyed by its id, while answers collects the
                // same objects as strings for the saved record.
                params.put("question_and_answer[" + tag + "]", temp);
                answers.put(temp.toString());
            }
        }
        return answers;
    }

    public void submitResult() {
        // Whole seconds since load; for example, 95400 ms gives 95.
        long spend = (System.currentTimeMillis() - startTime) / 1000;
        HashMap<String, Object> params = new HashMap<>();
        params.put("result_id", taskEntity.resultId);
        params.put("category", taskEntity.category);
        // buildAnswers must run before the request is sent, because it also fills the
        // question_and_answer entries of params.
        final JSONArray answers = buildAnswers(params);
        Api.instance()
                .getTaskService()
                .submitWorkByXTBC(params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new XSObserver<BaseEntity<List<String>>>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    }

                    @Override
                    public void onNext(BaseEntity<List<String>> data) {
                        // On success the view receives a record that holds the merged answer list
                        // and the content it was built from.
                        AnswerRecord record = new AnswerRecord();
                        record.resultId = taskEntity.resultId;
                        record.category = taskEntity.category;
                        record.content = taskEntity.content;
                        record.taskType = ResultParser.TYPE_PIAN;
                        record.answersJson = answers.toString();
                        if (isAttached()) {
                            mUIOption.onSaved(record);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    // A failed request only shows the save-failed message; no record is passed on.
                    @Override public void onError(Throwable e) {
                        mUIOption.showError(
                                XSResourceUtil.getString(R.string.txt_save_failed));
                    }
                });
    }

    /**
     * Past the last paragraph it reports state 0. Otherwise it shows the record control on the
     * current item only, reports state 1 and hands that paragraph's sentence audio list to the
     * recorder.
     */
    public void playNextPiece() {
        if (pieceIndex >= pieces.size()) {
            // 所有段落已完成
            updateState(0);
            refreshView();
        } else {
            // Every flag is cleared first, so at most one item shows its record control.
            for (int j = 0; j < pieces.size(); j++) {
                TextTaskItem item = pieces.get(j);
                item.showRecord = false;
            }
            TextTaskItem item = pieces.get(pieceIndex);
            item.showRecord = true;
            refreshView();
            // The audio list cast in the playback call relies on load having stored an ArrayList.
            updateState(1);
            // 播放该段音频
            recorder.onPlayList(true, (ArrayList<String>) item.audioPaths);
        }
    }

    /**
     * Hides all record controls and stops playback; stopPlaying then reports state 2.
     */
    public void stopAllPlayback() {
        for (int i = 0; i < pieces.size(); i++) {
            TextTaskItem textTaskItem = pieces.get(i);
            textTaskItem.showRecord = false;
        }
        refreshView();
        stopPlaying();
    }

    /**
     * The second argument tells the view whether every paragraph has been scored, that is, whether
     * pieceIndex has reached pieces.size().
     */
    private void updateState(int state) {
        if (isAttached()) {
            mUIOption.setState(state, pieceIndex >= pieces.size());
        }
    }

    /**
     * Does nothing without a view. The callback is set before recording starts so that the
     * engine's results reach it. The text is recorded with the "en.pred.score" argument into
     * recordPath.
     */
    public void startRecording(String text, XSSoundEngineHelper.XSSoundCallBack callback) {
        if (isAttached()) {
            if (isAttached()) {
                mUIOption.setCurrentIndex(pieceIndex);
            }
            soundEngine.setSoundCallBack(callback);
            updateState(3);// 让evaluation start
            soundEngine.startRecord(text, "en.pred.score", recordPath);
        }
    }

    public void stopRecording() {
        if (isAttached()) {
            soundEngine.stopRecord();
        }
    }

    /**
     * Uses recorder without a null check, so it needs attach to have run and deAttach not to have
     * run yet.
     */
    public void stopPlaying() {
        recorder.onPlay(false, "");
        updateState(2);
    }

    /**
     * The result may arrive on any thread; MainThreadAction applies it on the main thread.
     */
    public void postToMainThread(JSONObject result) {
        UIThreadUtil.ensureRunOnMainThread(MainThreadAction.create(this, result));
    }

    /**
     * Each attach registers a callback that ignores all audio events on the shared recorder and
     * creates a fresh sound engine.
     */
    @Override
    public void attach(IUIOption iuiOption) {
        super.attach(iuiOption);
        recorder = IJKAudioRecorder.getInstance();
        recorder.regist(new AudioStateCallback() {
            @Override
            public void audioPlayComplete() {
            }

            @Override
            public void audioPlayError() {
            }

            @Override
            public void audioUrlDuration(long l) {
            }
        });
        soundEngine = XSSoundEngineHelper.newInstance();
    }

    /**
     * Releases what attach set up; recorder stays null afterwards until the next attach.
     */
    @Override
    public void deAttach() {
        super.deAttach();
        recorder.pausePlaying();
        recorder.unregist();
        recorder = null;
        soundEngine.deleteEngine();
    }
}
