/*
 * A MultiTypeAdapter whose constructor runs the inherited init() on creation.
 */
package com.galnerex.task.ui.adapter;

import com.example.ui.adapterv1.MultiTypeAdapter;

public class TaskWorkRecordBaseItem extends MultiTypeAdapter {
  public TaskWorkRecordBaseItem() {
    init();
  }
}
