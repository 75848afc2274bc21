/*
 * Binds a teacher-comment row: the adapter item is a plain String written into the comment
 * TextView of a fixed layout.
 */
package com.galnerex.task.ui.adapter;

import android.widget.TextView;

import com.example.ui.adapterv1.ItemTypeHandler;
import com.example.ui.adapterv1.RecyclerAdapter;
import com.galnerex.task.R;

import java.util.List;

public class RecordDetailTeacherCommentItem implements ItemTypeHandler {

  @Override
  public void handlerWayForItem(Object o, RecyclerAdapter.ViewHolder h, int position) {
    // Items routed here must be Strings; the text is set as-is with no formatting.
    bindTeacherComment((String) o, h, position);
  }

  @Override
  public int getItemType(List mDatas, int position) {
    return R.layout.item_layout_record_detail_teacher_comment;
  }

  public void bindTeacherComment(String teacherComment, RecyclerAdapter.ViewHolder holder, int pos) {
    TextView commentTv = holder.getView(R.id.id_record_detail_teacher_comment);
    commentTv.setText(teacherComment);
  }

}
