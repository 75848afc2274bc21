/*
 * A simple page for a home tab. It shows a title and, only when an open path was given, a visible
 * button labelled openText that asks AppRouter to navigate to that path from the hosting activity.
 */
package com.galnerex.common;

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
 * A home tab's page: its title, and a button that opens a route when the tab has one.
 */
public class TabPageFragment extends Fragment {
    private final String title;
    private final String openText;
    private final String openPath;

    /**
     * Title-only pages get no button, since openPath stays null.
     */
    protected TabPageFragment(String title) {
        this(title, null, null);
    }

    /**
     * The values live in final fields set here, so only subclass constructors can supply them.
     */
    protected TabPageFragment(String title, String openText, String openPath) {
        this.title = title;
        this.openText = openText;
        this.openPath = openPath;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_tab_page, container, false);
        ((TextView) page.findViewById(R.id.id_tab_page_title)).setText(title);
        if (openPath != null) {
            TextView open = page.findViewById(R.id.id_tab_page_open);
            open.setText(openText);
            open.setVisibility(View.VISIBLE);
            // getActivity is read at click time, so the route starts from whichever activity hosts
            // the page at that moment.
            open.setOnClickListener(v -> AppRouter.getInstance().navigation(getActivity(), openPath));
        }
        return page;
    }
}
