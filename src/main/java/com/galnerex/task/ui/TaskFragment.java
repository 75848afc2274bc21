package com.galnerex.task.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnerex.router.AppRouter;
import com.galnerex.wise.R;

/**
 * 「作业」tab: opens 作业记录.
 */
public class TaskFragment extends Fragment {

    public static Fragment newInstance() {
        return new TaskFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_tab_page, container, false);
        ((TextView) page.findViewById(R.id.id_tab_page_title)).setText("作业");
        TextView open = (TextView) page.findViewById(R.id.id_tab_page_open);
        open.setText("作业记录");
        open.setVisibility(View.VISIBLE);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.getInstance().navigation(getActivity(), "/task/activity_task_record");
            }
        });
        return page;
    }
}
