/*
 * Renders the header row of the record-detail list from a single Integer score. The score picks
 * one of three tiers of header icon and background, using the same XSConstant grade levels as the
 * other score rows, and the number itself is drawn bold at 42dp.
 */
package com.galnerex.task.ui.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.adapterv1.ItemTypeHandler;
import com.example.ui.adapterv1.RecyclerAdapter;
import com.galnerex.task.R;
import com.ixnevel.corelib.core.constant.XSConstant;

import java.util.List;

public class RecordDetailScoreItem implements ItemTypeHandler {

  @Override
  public void handlerWayForItem(Object o, RecyclerAdapter.ViewHolder h, int position) {
    // The item must be an Integer; auto-unboxing in the comparisons below throws
    // NullPointerException on a null score.
    bindScore((Integer) o, h, position);
  }

  @Override
  public int getItemType(List mDatas, int position) {
    return R.layout.item_layout_record_detail_head;
  }

  public void bindScore(Integer score, RecyclerAdapter.ViewHolder holder, int pos) {
    ImageView scoreHeadIv = holder.getView(R.id.id_record_detail_score_head);
    ImageView scoreBgIv = holder.getView(R.id.id_record_detail_score_bg);

    int scoreHeadIcon;
    int bgIcon;
    // The highest threshold is tested first, so a score meeting both takes the top pair; icon and
    // background always come from the same tier.
    if (score >= XSConstant.XS_SCORE_GRADE_LEVEL_PERFECT) {
      scoreHeadIcon = R.mipmap.ic_record_score_85;
      bgIcon = R.mipmap.ic_record_detail_85;
    } else if (score >= XSConstant.XS_SCORE_GRADE_LEVEL_GRATE) {
      scoreHeadIcon = R.mipmap.ic_record_score_60_85;
      bgIcon = R.mipmap.ic_record_detail_60_85;
    } else {
      scoreHeadIcon = R.mipmap.ic_record_score_60;
      bgIcon = R.mipmap.ic_record_detail_60;
    }
    scoreBgIv.setImageResource(bgIcon);
    scoreHeadIv.setImageResource(scoreHeadIcon);

    TextView scoreTv = holder.getView(R.id.id_record_detail_score);

    String numberStr=String.valueOf(score);
    SpannableString spannableString=new SpannableString(numberStr);
    int length=numberStr.length();
    // Both spans cover the whole string, so for score 100 all three characters are bold and 42dp.
    spannableString.setSpan(new TypefaceSpan("default-bold"),0,length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new AbsoluteSizeSpan(42,true),0,length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    scoreTv.setText(spannableString);
  }

}
