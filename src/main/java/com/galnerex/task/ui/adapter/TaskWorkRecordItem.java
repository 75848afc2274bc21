/*
 * Binds one finished-work record from XSFinishWorkList into a list row. It fills the name, finish
 * time and publish date and toggles a memo icon. It then picks one of three states for the info
 * text: a fixed placeholder when the record is not completed, a scoring-in-progress label with
 * minutes remaining when scoreStatus is 0, or a graded score. setScoreText colours the score by
 * tier, and roundUpMinutes turns the countdown seconds into whole minutes.
 */
package com.galnerex.task.ui.adapter;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import com.example.ui.adapterv1.ItemTypeHandler;
import com.example.ui.adapterv1.RecyclerAdapter;
import com.ixnevel.corelib.core.constant.XSConstant;
import com.ixnevel.corelib.core.network.service.task.entity.XSFinishWorkList;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.task.R;

import java.util.List;

public class TaskWorkRecordItem implements ItemTypeHandler {

  @Override
  public void handlerWayForItem(Object o, RecyclerAdapter.ViewHolder h, int position) {
    bindRecord((XSFinishWorkList.DataBean) o, h, position);
  }

  @Override
  public int getItemType(List mDatas, int position) {
    return R.layout.item_task_work_record_list_layout;
  }

  public void bindRecord(XSFinishWorkList.DataBean record, RecyclerAdapter.ViewHolder holder, int pos) {
    TextView nameTv = holder.getView(R.id.nameTv);
    holder.setText(R.id.nameTv, record.astring);

    TextView tvNeedTime = holder.getView(R.id.txt_need_time);
    // Hidden on every bind and shown only in the scoring branch, so a reused holder does not keep
    // a countdown from an earlier record.
    tvNeedTime.setVisibility(View.GONE);

    TextView timeTv = holder.getView(R.id.overTv);
    TextView infoTv = holder.getView(R.id.infoTv);
    // Drawables are reset with null entries before the memo check, so the memo icon appears only
    // for records with a non-empty memo.
    XSResourceUtil.setTvDrawables(infoTv, new Drawable[] { null });
    timeTv.setText(String.format("完成时间:%s", record.exaEnddate));
    XSResourceUtil.setTvDrawables(nameTv, new Drawable[] { null, null, null });
    if (!TextUtils.isEmpty(record.memo)) {
      XSResourceUtil.setTvDrawables(nameTv, new Drawable[] { null, null, XSResourceUtil
              .getDrawableCompat(R.mipmap.ic_logo_memo) });
    }

    String startDate = record.startDate;
    // Only the text before the first space is shown, so "A B" shows "A". split drops trailing
    // empty strings, so a string of only spaces yields an empty array, and the else branch then
    // shows it whole.
    String[] split = startDate.split(" ");
    if (split.length > 0) {
      holder.setText(R.id.sendTv, String.format("发布时间:%s", split[0]));
    } else {
      holder.setText(R.id.sendTv, String.format("发布时间:%s", startDate));
    }
    int completed = XSNumberFormatUtils.stringFormatInt(record.completed);
    if (completed == 0) {
      SpannableString spannableString = new SpannableString("未做");
      int length = "未做".length();
      spannableString.setSpan(
              new ForegroundColorSpan(XSResourceUtil.getColor(R.color.time_end)), 0,
              length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      infoTv.setText(spannableString);
    } else {
      int scoreStatus = XSNumberFormatUtils.stringFormatInt(record.scoreStatus);
      if (scoreStatus == 0) {
        tvNeedTime.setVisibility(View.VISIBLE);
        infoTv.setText("评分中");
        // countDown is treated as seconds and rounded up to whole minutes, so 61 shows 2.
        int countDown = record.countDown;
        int costMins = roundUpMinutes(countDown);
        tvNeedTime.setText(String.valueOf(costMins));
        Drawable drawable = XSResourceUtil.getDrawableCompat(R.mipmap.ic_score_needtime);
        XSResourceUtil.setDrawablesTint(drawable, R.color.colorAccent);
        XSResourceUtil.setViewBackGround(tvNeedTime, drawable);
      } else {
        String score = record.score;
        // A missing or empty score is treated as "0" before parsing.
        if (TextUtils.isEmpty(score)) {
          score = "0";
        }
        Double scoreDouble = XSNumberFormatUtils.stringFormatDouble(score);
        // When pagerId is "0" the score is shown as its integer parse, otherwise as the raw
        // string; the colour tier always uses the double parse of the same text.
        String scoreStrInt = TextUtils.equals(record.pagerId, "0") ? String
                .valueOf(XSNumberFormatUtils.stringFormatInt(score)) : score;
        setScoreText(infoTv, scoreDouble, scoreStrInt);
      }
    }
  }

  /**
   * Works like the category row's score text, but the tier is chosen from the double value while
   * the styled span covers the characters of str; for str "88" the first two characters are
   * bolded, sized to 20dp and coloured.
   */
  private void setScoreText(TextView view, double score, String str) {
    String string = XSResourceUtil.getString(R.string.txt_interactive_score_str, str);
    SpannableString spannableString = new SpannableString(string);
    int length = str.length();
    spannableString.setSpan(new TypefaceSpan("default-bold"), 0, length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    int gradeColor;
    if (score >= XSConstant.XS_SCORE_GRADE_LEVEL_PERFECT) {
      gradeColor = R.color.color_answer_grade_3;
    } else if (score >= XSConstant.XS_SCORE_GRADE_LEVEL_GRATE) {
      gradeColor = R.color.color_answer_grade_2;
    } else {
      gradeColor = R.color.color_answer_grade_1;
    }
    spannableString.setSpan(new ForegroundColorSpan(XSResourceUtil.getColor(gradeColor)), 0,
            length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    view.setText(spannableString);
  }

  /**
   * Integer division gives whole minutes, and any leftover seconds add one: 125 is 2 minutes plus
   * 5 seconds, so 3; 120 gives exactly 2; 0 gives 0. A negative input leaves a non-positive
   * remainder, so no minute is added.
   */
  private int roundUpMinutes(int costSecs) {
    int mins = costSecs / 60;
    int secs = costSecs % 60;
    return secs > 0 ? mins + 1 : mins;
  }
}
