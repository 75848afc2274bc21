/*
 * Binds dictation rows in a multi-type list: each row shows a play bar for the item's audio, and
 * either an EditText with an OK button when editable or the answer text with an edit icon
 * otherwise. Typing is copied into the item by a TextWatcher, which is tagged on the EditText so
 * rebinding a recycled view can detach it. The click listener classes reach into this delegate's
 * package fields: playingProgress tracks the last started play bar, listener receives play, stop,
 * edit and submit events, and clearWatchers runs before edit and submit are reported.
 */
package com.galnerex.interactive.ui.items;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.adapterv1.CommonAdapter.ViewHolder;
import com.example.ui.adapterv1.ItemViewDelegate;
import com.example.ui.widget.RecordProgress2;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InputTaskDelegate implements ItemViewDelegate {

    RecordProgress2 playingProgress = null;
    InputActionListener listener;
    /**
     * View tag key under which each EditText keeps its current watcher; 1 << 26 is 0x04000000,
     * whose top byte passes the key check View.setTag(int, Object) makes.
     */
    private int watcherTagKey = 1 << 26;

    /**
     * Holds only the watcher of the most recently bound editable row, because bindItem clears it
     * before each put.
     */
    private Map<EditText, InputTextWatcher> watchers = new HashMap<>();


    @Override
    public void handlerWayForItem(Object model, ViewHolder holder, int position) {
        // Every model routed to this delegate must be a DictationItem, or the cast throws
        // ClassCastException.
        bindItem((DictationItem) model, holder, position);
    }

    @Override
    public int getItemType(List mDataSource, int position) {
        // The same layout id is returned for every position and serves as the view type.
        return R.layout.item_task_dictation_layout;
    }

    public void bindItem(final DictationItem model, final ViewHolder holder, final int
            position) {

        TextView tipErrorTv = holder.getView(R.id.tipErrorTv);
        TextView inputTv = holder.getView(R.id.inputTv);
        EditText inputEt = holder.getView(R.id.inputEt);
        TextView okTv = holder.getView(R.id.okTv);
        ImageView editIv = holder.getView(R.id.editIv);

        RecordProgress2 playRp = holder.getView(R.id.playRp);

        // The bar length is the duration read from the local audio file at audioPath.
        playRp.setProgressTime(FileUtil.getDuration(model.audioPath));
        Drawable drawable = XSResourceUtil.getDrawableCompat(R.drawable.ic_edit);
        XSResourceUtil.setDrawablesTint(drawable, R.color.colorAccent);
        editIv.setImageDrawable(drawable);
        // A null or empty answer shows as blank text rather than "null".
        inputTv.setText(TextUtils.isEmpty(model.answer) ? "" : model.answer);
        // A recycled row drops the watcher of the item it showed before, so setText cannot reach it.
        inputEt.removeTextChangedListener((TextWatcher) inputEt.getTag(watcherTagKey));
        inputEt.setText(TextUtils.isEmpty(model.inputText) ? "" : model.inputText);
        // The caret goes to the end of the restored input.
        inputEt.setSelection(inputEt.getText().length());
        if (model.editable) {
            okTv.setVisibility(View.VISIBLE);
            editIv.setVisibility(View.GONE);
            inputEt.setVisibility(View.VISIBLE);
            inputTv.setVisibility(View.GONE);
            tipErrorTv.setVisibility(View.GONE);
            //增加监听文本监听
            InputTextWatcher textWatcher = new InputTextWatcher(model);
            inputEt.addTextChangedListener(textWatcher);
            inputEt.setTag(watcherTagKey, textWatcher);
            // The tag lets the next bind of this recycled EditText find and remove the watcher;
            // the map is cleared so clearWatchers reaches only this latest one.
            watchers.clear();
            watchers.put(inputEt, textWatcher);
        } else {
            okTv.setVisibility(View.GONE);
            editIv.setVisibility(View.VISIBLE);
            inputEt.setVisibility(View.GONE);

            // A read-only row with no answer shows the error tip in place of the answer text.
            if (TextUtils.isEmpty(model.answer)) {
                inputTv.setVisibility(View.GONE);
                tipErrorTv.setVisibility(View.VISIBLE);
            } else {
                inputTv.setVisibility(View.VISIBLE);
                tipErrorTv.setVisibility(View.GONE);
            }
        }
        // Listeners are rebuilt on each bind so they capture this model, position and EditText
        // rather than those of the row the view showed before.
        playRp.setOnClickListener(DictationPlayClickListener.create(this, playRp, model));

        editIv.setOnClickListener(EditClickListener.create(this, position));

        okTv.setOnClickListener(OkClickListener.create(this, position, inputEt));

    }

    /**
     * Copies each edit of the EditText into item.inputText, so typed text survives the row being
     * recycled and rebound.
     */
    private class InputTextWatcher implements TextWatcher {
        private DictationItem item;

        public InputTextWatcher(DictationItem item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            item.inputText = s.toString();
        }
    }

    /**
     * Detaches the tracked watcher from its EditText but leaves both the map and the view tag as
     * they are; removing a watcher that is already detached has no effect.
     */
    public void clearWatchers() {
        Set<EditText> editTexts = watchers.keySet();
        Iterator<EditText> it = editTexts.iterator();
        while (it.hasNext()) {
            EditText editText = it.next();
            editText.removeTextChangedListener(watchers.get(editText));
        }
    }

    /**
     * Host callbacks: onPlayAudio gets the item's audioPath, onSubmit the row position and the
     * typed text, onEditClick the position, and onStop is raised whenever a playing bar is
     * stopped.
     */
    public interface InputActionListener {
        void onPlayAudio(String url);

        void onSubmit(int position, String text);

        void onEditClick(int position);

        void onStop();
    }

    /**
     * Until a listener is set, play, edit and OK taps do nothing.
     */
    public void setListener(InputActionListener listener) {
        this.listener = listener;
    }
}
