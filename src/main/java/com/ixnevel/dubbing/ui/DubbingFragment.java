package com.ixnevel.dubbing.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnerex.wise.R;

/**
 * 「配音」tab.
 */
public class DubbingFragment extends Fragment {
    /** when the page was last shown (logged by the home) */
    public static long start;

    public static DubbingFragment newInstance() {
        return new DubbingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_tab_page, container, false);
        ((TextView) page.findViewById(R.id.id_tab_page_title)).setText("配音");
        start = System.currentTimeMillis();
        return page;
    }
}
