package com.ixnevel.exercise.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnerex.wise.R;

/**
 * 「练习」tab.
 */
public class ExerciseFragment extends Fragment {

    public static ExerciseFragment newInstance() {
        return new ExerciseFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_tab_page, container, false);
        ((TextView) page.findViewById(R.id.id_tab_page_title)).setText("练习");
        return page;
    }
}
