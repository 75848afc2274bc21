/*
 * Builds the dictation result list from the AnswerRecord extra. The "content" array in
 * record.content gives each word's text, audio and id. ResultParser.answerMap turns
 * record.answersJson into saved answers keyed by that id. items and ids are parallel lists in row
 * order, so one adapter position indexes both. The delegate's callbacks do four things: play or
 * stop audio through the shared IJKAudioRecorder, switch a row into edit mode, or send a corrected
 * answer through DictationPresenter. onDestroy stops playback and unregisters the callback that
 * onCreate registered.
 */
package com.galnerex.interactive.ui.interactive;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.example.ui.widget.toolbar.SToolBar;
import com.galnerex.common.entity.AnswerRecord;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.items.DictationItem;
import com.galnerex.interactive.ui.items.InputTaskDelegate;
import com.galnerex.interactive.ui.items.TaskListAdapter;
import com.galnerex.interactive.ui.presenter.DictationPresenter;
import com.galnerex.interactive.ui.util.ResultParser;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.IJKAudioRecorder;
import com.ixnevel.corelib.core.network.observer.XSObserver;
import com.ixnevel.corelib.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * 听写结果: one row per dictated word (Parcelable extra "task_detail.data", the AnswerRecord); a
 * row plays the word, shows the answer or the no-answer tip, and saves a corrected answer.
 */
public class DictationResultActivity extends AppCompatActivity {
    private AnswerRecord record;
    private final List<DictationItem> items = new ArrayList<>();
    /**
     * Holds the word id for the row at the same position in items; saveAnswer looks up the id by
     * position.
     */
    private final List<String> ids = new ArrayList<>();
    private TaskListAdapter adapter;
    /**
     * The recorder is a process-wide instance, so playback started here must be stopped in
     * onDestroy.
     */
    private final IJKAudioRecorder recorder = IJKAudioRecorder.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictation_result);
        SToolBar toolBar = findViewById(R.id.sToolBar);
        toolBar.setCenterTxt(getString(R.string.txt_int_dictation_result));
        toolBar.setLeftClickListener(view -> finish());
        record = getIntent().getParcelableExtra("task_detail.data");
        InputTaskDelegate delegate = new InputTaskDelegate();
        delegate.setListener(new InputTaskDelegate.InputActionListener() {
            @Override
            public void onPlayAudio(String url) {
                recorder.onPlay(true, url);
            }

            @Override
            public void onSubmit(int position, String text) {
                saveAnswer(position, text);
            }

            @Override
            public void onEditClick(int position) {
                edit(position);
            }

            @Override
            public void onStop() {
                recorder.onPlay(false, "");
            }
        });
        HashMap<Class, ItemDelegate> delegates = new HashMap<>();
        delegates.put(DictationItem.class, delegate);
        adapter = new TaskListAdapter();
        adapter.addItemDelegate(delegates);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapperLinerLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The map is keyed by word id, so a saved answer is matched to its word by id rather than
        // by order.
        Map<String, JSONObject> answers = ResultParser.answerMap(record.answersJson);
        try {
            JSONArray words = new JSONObject(record.content).getJSONArray("content");
            for (int i = 0; i < words.length(); i++) {
                JSONObject word = words.getJSONObject(i);
                DictationItem item = new DictationItem();
                item.label = word.optString("astring");
                item.audioPath = FileUtil.getFileUrl(word.optString("soundEngUrl"));
                JSONObject answer = answers.get(word.optString("id"));
                // A word with no saved answer gets an empty answer instead of null.
                item.answer = answer == null ? "" : answer.optString("result");
                items.add(item);
                // The id is added right after its item, so the two lists keep the same length even
                // if parsing stops part way.
                ids.add(word.optString("id"));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        adapter.addAll(items);
        // The callbacks are empty, so play completion and errors change nothing on screen.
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
    }

    /** Only the tapped row is edited, starting from its saved answer. */
    private void edit(int position) {
        // Sets editable on the tapped row only and clears it on all others, so at most one row is
        // in edit mode. For example, tapping position 2 of 4 leaves rows 0, 1 and 3 read-only.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).editable = i == position;
        }
        // Seeds the input with the saved answer, so editing starts from the current text and not
        // from a blank field.
        items.get(position).inputText = items.get(position).answer;
        adapter.notifyDataSetChanged();
    }

    /** The corrected answer is saved, then shown in place of the old one. */
    private void saveAnswer(int position, String text) {
        DictationItem item = items.get(position);
        // The word id comes from ids at the same position as the row. The row keeps its old answer
        // and stays editable until the server's reply reaches onNext.
        DictationPresenter.sendAnswer(record.resultId, record.category, ids.get(position), text, item.label, false)
                .subscribe(new XSObserver<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JSONObject saved) {
                        // Only after the save succeeds is the new text stored and the row taken
                        // out of edit mode.
                        item.answer = text;
                        item.editable = false;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped before unregistering, so no audio from this screen keeps playing.
        recorder.onPlay(false, "");
        recorder.unregist();
    }
}
