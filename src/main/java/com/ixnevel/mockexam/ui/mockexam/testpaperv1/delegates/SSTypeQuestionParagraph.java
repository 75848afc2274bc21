/*
 * Binds a recorded-answer row: writes SSTypeQuestionParagraphEntity.stem into id_tp_text of
 * item_tp_paragraph. The cast requires every item handed to this delegate to be an
 * SSTypeQuestionParagraphEntity.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates;

import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.ItemHolders;
import com.ixnevel.mockexam.R;

import java.util.List;

public class SSTypeQuestionParagraph implements ItemDelegate {

    @Override
    public void handlerWayForItem(Object item, ItemHolders.Holder holder, int position) {
        holder.setText(R.id.id_tp_text, ((SSTypeQuestionParagraphEntity) item).stem);
    }

    @Override
    public int getItemType(List list, int position) {
        return R.layout.item_tp_paragraph;
    }
}
