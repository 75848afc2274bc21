/*
 * Hosts the unfinished and completed record lists as two fragments in one container and switches
 * between them with two tabs. onCreate adds both fragments once, or takes the restored ones after
 * the activity is recreated. selectTab then shows the chosen index and hides the other. The first
 * tab comes from the intent extra and is 0 when the extra is absent.
 */
package com.ixnevel.mockexam.ui.mockexam.records;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.example.ui.widget.toolbar.SToolBar;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.mockexam.R;

/**
 * 模考记录: 未完成 (tab 0) 与 已完成 (tab 1)
 */
public class MockExamRecordsActivity extends BaseActivity {
    private static final String EXTRA_TAB = "com.ixnevel.mockexam.records.tab";
    /**
     * Index order matches mTabs: 0 unfinished, 1 completed. After recreation the restored
     * fragments take the place of these new instances.
     */
    private final Fragment[] mFragments = {new RecordsUnCompletedFragment(), new RecordsCompletedFragment()};
    private TextView[] mTabs;

    /**
     * tab should be 0 or 1; any other value leaves both pages hidden and no tab selected in
     * selectTab.
     */
    public static void startActivity(Context context, int tab) {
        Intent intent = new Intent(context, MockExamRecordsActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_exam_records);
        SToolBar toolBar = fIb(R.id.id_records_tool_bar);
        toolBar.setCenterTxt(R.string.txt_mock_exam_records);
        toolBar.setLeftClickListener(v -> finish());
        mTabs = new TextView[]{fIb(R.id.id_records_tab_uncompleted), fIb(R.id.id_records_tab_completed)};
        // 两页都加入, 都会加载并接收刷新事件; 只显示选中的一页. 重建时沿用恢复的两页
        if (savedInstanceState == null) {
            // Both pages are added at once with commitNow, so selectTab can show and hide them
            // right after.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.id_records_container, mFragments[0])
                    .add(R.id.id_records_container, mFragments[1])
                    .commitNow();
        } else {
            // Fills mFragments in place in the manager's order; toArray writes into the given
            // array only when the manager holds at most two fragments, otherwise it returns a new
            // array and mFragments keeps the new instances.
            getSupportFragmentManager().getFragments().toArray(mFragments);
        }
        for (int i = 0; i < mTabs.length; i++) {
            // Copied into a final local for the lambda, because the loop counter keeps changing.
            final int tab = i;
            mTabs[i].setOnClickListener(v -> selectTab(tab));
        }
        selectTab(getIntent().getIntExtra(EXTRA_TAB, 0));
    }

    private void selectTab(int tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            mTabs[i].setSelected(i == tab);
            if (i == tab) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
        }
        // Applied at once, so the tab selection and the page visibility change together.
        transaction.commitNow();
    }
}
