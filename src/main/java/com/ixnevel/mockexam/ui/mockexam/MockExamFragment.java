package com.ixnevel.mockexam.ui.mockexam;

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
 * 「模考」tab: opens 模考记录.
 */
public class MockExamFragment extends Fragment {

    public static MockExamFragment newInstance() {
        return new MockExamFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_tab_page, container, false);
        ((TextView) page.findViewById(R.id.id_tab_page_title)).setText("模考");
        TextView open = (TextView) page.findViewById(R.id.id_tab_page_open);
        open.setText("模考记录");
        open.setVisibility(View.VISIBLE);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.getInstance().navigation(getActivity(), "/mockexam/activity_records");
            }
        });
        return page;
    }
}
