package com.galnerex.task.ui.adapter.record;

import com.example.ui.adapterv1.DelegateAdapter;

/**
 * 做题记录列表: one TaskWorkRecordItem row per finished homework, status rows while empty.
 */
public class WorkRecordAdapter extends DelegateAdapter {
}
