/*
 * Binds a choice row: rebuilds one RadioButton per option in the RadioGroup, checks the option
 * flagged isSelect, and writes later picks back into the option entities, which are shared with
 * the paper data.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.ItemHolders;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.v0.choice.ChoiceItemEntity;

import java.util.List;

public class SSTypeQuestionSelect implements ItemDelegate {

    @Override
    public void handlerWayForItem(Object item, ItemHolders.Holder holder, int position) {
        SSTypeQuestionSelectEntity entity = (SSTypeQuestionSelectEntity) item;
        holder.setText(R.id.id_tp_text, entity.stem);
        RadioGroup group = holder.getView(R.id.id_tp_options);
        // Cleared first, so neither removing the old buttons nor the check calls during the
        // rebuild fire the earlier row's listener against that row's options.
        group.setOnCheckedChangeListener(null);
        group.removeAllViews();
        List<ChoiceItemEntity> items = entity.choiceEntity.choiceItems;
        for (int i = 0; i < items.size(); i++) {
            RadioButton button = new RadioButton(group.getContext());
            // Option index i gets id i + 1; the third option, for example, has id 3.
            button.setId(i + 1);
            button.setText(items.get(i).answer + ". " + items.get(i).text);
            group.addView(button);
            // If several options are flagged, the last check call decides which button the group
            // shows.
            if (items.get(i).isSelect) {
                group.check(i + 1);
            }
        }
        // 单选: 只有选中的一项 isSelect 为 true
        group.setOnCheckedChangeListener((g, checkedId) -> {
            for (int i = 0; i < items.size(); i++) {
                // Maps the id back to the index: checkedId 3 sets only option index 2 to true.
                items.get(i).isSelect = i + 1 == checkedId;
            }
        });
    }

    @Override
    public int getItemType(List list, int position) {
        return R.layout.item_tp_select;
    }
}
