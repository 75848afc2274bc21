/*
 * Binds a fill-in row: shows the stem, loads the entity's answer and enable flag into the
 * EditText, and keeps entity.answer in step with typing. The watcher is stored in the view's tag
 * so the next bind of a recycled view can remove it first.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.ItemHolders;
import com.ixnevel.mockexam.R;

import java.util.List;

public class SSTypeQuestionEdit implements ItemDelegate {

    @Override
    public void handlerWayForItem(Object item, ItemHolders.Holder holder, int position) {
        SSTypeQuestionEditEntity entity = (SSTypeQuestionEditEntity) item;
        holder.setText(R.id.id_tp_text, entity.stem);
        EditText edit = holder.getView(R.id.id_tp_edit);
        // 复用的输入框先去掉上一行的监听, 再填入本行答案
        TextWatcher old = (TextWatcher) edit.getTag();
        if (old != null) {
            edit.removeTextChangedListener(old);
        }
        // setText runs after the old watcher is gone and before the new one is added, so loading
        // this row's text updates no entity.
        edit.setText(entity.answer);
        // Set on every bind, because a recycled view may come from a row with a different enabled
        // state.
        edit.setEnabled(entity.enable);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The entity, not the view, holds the answer, so it outlives view recycling.
                entity.answer = s.toString();
            }
        };
        edit.addTextChangedListener(watcher);
        edit.setTag(watcher);
    }

    @Override
    public int getItemType(List list, int position) {
        return R.layout.item_tp_edit;
    }
}
