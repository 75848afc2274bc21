/*
 * Binds one CategoryBean row of a record-detail list: the adapter asks getItemType for the layout,
 * then handlerWayForItem casts the item and passes it to bindCategory. The row shows either a
 * graded score or a fixed placeholder depending on the parsed state, plus the category name and an
 * icon picked from the parsed category code. A click re-reads the state and, unless it is 0,
 * forwards state, category, task id and the presenter's result id to RequestParams.dispatchAnswer.
 */
package com.galnerex.task.ui.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.adapterv1.ItemTypeHandler;
import com.example.ui.adapterv1.RecyclerAdapter;
import com.ixnevel.corelib.core.constant.XSConstant;
import com.ixnevel.corelib.core.network.service.task.entity.XSCompleteWorkScoreDetailEntity.CategoryBean;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSNumberFormatUtils;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.request.RequestParams;
import com.galnerex.task.R;
import com.galnerex.task.ui.presenter.RecordDetailPresenter;

import java.util.List;

public class InteractiveCategoryItem implements ItemTypeHandler {

  /**
   * Supplies the result id that is passed to the dispatcher on click.
   */
  private final RecordDetailPresenter presenter;

  public InteractiveCategoryItem(RecordDetailPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public int getItemType(List mDatas, int position) {
    return R.layout.item_interactive_layout;
  }

  @Override
  public void handlerWayForItem(Object o, RecyclerAdapter.ViewHolder h, int position) {
    // The cast assumes the adapter routes only CategoryBean items here; any other item type throws
    // ClassCastException.
    bindCategory((CategoryBean) o, h, position);
  }

  public void bindCategory(CategoryBean category, RecyclerAdapter.ViewHolder holder, int pos) {
    // State, score and category arrive as strings and are parsed with stringFormatInt; only state
    // 1 shows a score, and every other value shows the placeholder.
    int state = XSNumberFormatUtils.stringFormatInt(category.getState());
    TextView numberTv = holder.getView(R.id.id_interactive_item_type_numbers_tv);
    if (state == 1) {
      int scoreInt = XSNumberFormatUtils.stringFormatInt(category.getScore());
      setScoreText(numberTv, scoreInt);
    } else {
      // The placeholder is sized to 16dp (the true flag selects dip units) and coloured time_end
      // across its full length.
      SpannableString spannableString = new SpannableString("未做");
      int length = "未做".length();
      spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, length,
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableString.setSpan(
              new ForegroundColorSpan(XSResourceUtil.getColor(R.color.time_end)), 0, length,
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      numberTv.setText(spannableString);
    }
    holder.setText(R.id.id_interactive_item_type_title_tv, category.getName());
    ImageView logoIv = holder.getView(com.galnerex.interactive.R.id.id_interactive_item_type_logo_iv);
    // The starting value comes from the interactive module's R, so a category code not listed
    // below keeps that module's word icon rather than this module's.
    int type = com.galnerex.interactive.R.mipmap.ic_types_word;
    int categoryType = XSNumberFormatUtils.stringFormatInt(category.getCategory());
    switch (categoryType) {
      case 1:
        type = R.mipmap.ic_types_word;
        break;
      case 2:
        type = R.mipmap.ic_types_sentence;

        break;
      case 3:
        type = R.mipmap.ic_types_article_dictation;

        break;
      // Codes 4 and 20 share the role-play icon.
      case 4:
        type = R.mipmap.ic_types_playrole;

        break;
      case 20:
        type = R.mipmap.ic_types_playrole;

        break;
      case 180:
        type = R.mipmap.ic_types_single_select;
        break;
      case 181:
        type = R.mipmap.ic_types_accomplish_sentence;
        break;
      case 182:
        type = R.mipmap.ic_types_cloze;
        break;
      case 183:
        type = R.mipmap.ic_types_reading;
        break;
      case 184:
        type = R.mipmap.ic_types_complete;
        break;
      case 185:
        type = R.mipmap.ic_types_translate;
        break;
      case 186:
        type = R.mipmap.ic_types_composition;
        break;
      default:
    }
    logoIv.setImageResource(type);

    holder.getItemView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // State is parsed again here rather than captured at bind time, so the click sees the
        // bean's state when tapped; 0 shows a centred toast and stops, while any other value is
        // dispatched, including states that rendered as the placeholder.
        int state = XSNumberFormatUtils.stringFormatInt(category.getState());
        if (state == 0) {
          ToastUtils.showCenterToast("作业已停止");
          return;
        }
        RequestParams.dispatchAnswer(state, XSNumberFormatUtils.stringFormatInt(category.getCategory()),
                category.getTask_id(), presenter.getResultId());
      }
    });
  }

  /**
   * Formats the score into txt_interactive_score_str, then bolds, sizes to 20dp and colours only
   * the first N characters, N being the length of the score digits; for score 95 that is two
   * characters.
   */
  private void setScoreText(TextView view, int score) {
    String string = XSResourceUtil.getString(R.string.txt_interactive_score_str, String.valueOf(score));
    SpannableString spannableString = new SpannableString(string);
    int length = String.valueOf(score).length();
    spannableString.setSpan(new TypefaceSpan("default-bold"), 0, length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    int gradeColor;
    // Tiers are tested from the highest threshold down: at or above XS_SCORE_GRADE_LEVEL_PERFECT
    // gives grade 3, at or above XS_SCORE_GRADE_LEVEL_GRATE gives grade 2, anything lower gives
    // grade 1.
    if (score >= XSConstant.XS_SCORE_GRADE_LEVEL_PERFECT) {
      gradeColor = R.color.color_answer_grade_3;
    } else if (score >= XSConstant.XS_SCORE_GRADE_LEVEL_GRATE) {
      gradeColor = R.color.color_answer_grade_2;
    } else {
      gradeColor = R.color.color_answer_grade_1;
    }
    spannableString.setSpan(new ForegroundColorSpan(XSResourceUtil.getColor(gradeColor)), 0, length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    view.setText(spannableString);
  }
}
