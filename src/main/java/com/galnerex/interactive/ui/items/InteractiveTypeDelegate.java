/*
 * Binds a CategoryItem to its row. When the bean's state is 1, the count line shows the bean's
 * score with a bold, 20dp, grade-coloured prefix; any other state shows the item's prepared text.
 * The title gets the category name, plus a memo icon when the bean has a memo, and the category
 * icon comes from item.iconRes.
 */
package com.galnerex.interactive.ui.items;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.ItemHolders;
import com.galnerex.interactive.R;
import com.ixnevel.corelib.core.constant.XSConstant;
import com.ixnevel.corelib.core.network.service.task.entity.XSUnFinishWorkDetailEntity;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;

import java.util.List;

public class InteractiveTypeDelegate implements ItemDelegate {
    @Override
    public void handlerWayForItem(Object item, ItemHolders.Holder holder, int position) {
        // Rows routed to this delegate must hold a CategoryItem, or the cast throws
        // ClassCastException.
        bindItem((CategoryItem) item, holder, position);
    }

    @Override
    public int getItemType(List list, int position) {
        // The same layout for every position, so list and position are not consulted.
        return R.layout.item_interactive_layout;
    }

    public void bindItem(final CategoryItem item, final ItemHolders.Holder holder, final int position) {
        XSUnFinishWorkDetailEntity.CategoryBean entity = item.entity;
        final int state = entity.state;
        TextView tvTaskNumbersTitle = holder.getView(R.id.id_interactive_item_type_numbers_tv);
        if (state == 1) {
            String score = entity.score;
            // A null or empty score becomes "0", so parsing, the grade test and the span length
            // all have a value to work on.
            if (TextUtils.isEmpty(score)) {
                score = "0";
            }
            // Decimal digits and the numeric value are read from the string before it may be
            // rewritten below.
            int point = XSNumberFormatUtils.getNumberDecimalDigits(score);
            double tempScore = XSNumberFormatUtils.stringFormatDouble(score);
            if (point <= 1) {
                score = String.valueOf(XSNumberFormatUtils.stringFormatInt(score));
            }
            int grades;
            // Bounds are inclusive: a score equal to XS_SCORE_GRADE_LEVEL_GRATE still gets the
            // first grade colour.
            if (tempScore <= XSConstant.XS_SCORE_GRADE_LEVEL_GRATE) {
                grades = R.color.color_answer_grade_1;
            } else if (tempScore <= XSConstant.XS_SCORE_GRADE_LEVEL_PERFECT) {
                grades = R.color.color_answer_grade_2;
            } else {
                grades = R.color.color_answer_grade_3;
            }
            // The spans cover the first score.length() characters of the formatted text, measured
            // after the rewrite above.
            int length = score.length();
            String content = XSResourceUtil.getString(R.string.txt_interactive_score_str, score);
            SpannableString spannableString = new SpannableString(content);
            TypefaceSpan boldSpan = new TypefaceSpan("default-bold");
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(20, true);
            spannableString.setSpan(boldSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(sizeSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(XSResourceUtil.getColor(grades)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvTaskNumbersTitle.setText(spannableString);
            // The view size of 10 applies to the rest of the text; the score part keeps its 20dp
            // span.
            tvTaskNumbersTitle.setTextSize(10);
        } else {
            // Size and colour are set again because a recycled holder may still carry the size-10
            // text of a scored row.
            tvTaskNumbersTitle.setTextSize(16);
            tvTaskNumbersTitle.setTextColor(XSResourceUtil.getColor(R.color.color_common_text));
            tvTaskNumbersTitle.setText(item.text);
        }
        holder.setText(R.id.id_interactive_item_type_title_tv, item.title);

        String memo = entity.memo;
        TextView tvTaskTitle = holder.getView(R.id.id_interactive_item_type_title_tv);
        // Drawables are cleared first so a recycled title view drops the memo icon of its previous
        // row.
        Drawable[] drawables = new Drawable[]{null, null, null};
        XSResourceUtil.setTvDrawables(tvTaskTitle, drawables);
        if (!TextUtils.isEmpty(memo)) {
            // The memo icon goes in the third slot of the array passed to setTvDrawables.
            int[] res = new int[]{0, 0, R.mipmap.ic_logo_memo}; // 设置图片
            XSResourceUtil.setTvDrawables(tvTaskTitle, res);
        }

        ImageView imageView = holder.getView(R.id.id_interactive_item_type_logo_iv);
        imageView.setImageResource(item.iconRes);
    }
}
