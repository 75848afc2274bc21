/*
 * Supplies the pages of the introductory guide. The base activity asks for a list of views, and
 * this class inflates one layout three times and fills each copy with its own logo, title and
 * description resources, keeping the order they are added.
 */
package com.galnerex.caidou.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnerex.caidou.ui.base.GuideBaseActivity;
import com.galnerex.wise.R;

import java.util.ArrayList;

public class GuideActivity extends GuideBaseActivity {


    @Override
    protected ArrayList<View> createGuideViews() {
        // All three pages use the same layout, so only the resources bound below tell them apart;
        // each inflate call still gives a separate view tree.
        View view_1 = LayoutInflater.from(this).inflate(R.layout.guide_layout_1, null);
        View view_2 = LayoutInflater.from(this).inflate(R.layout.guide_layout_1, null);
        View view_3 = LayoutInflater.from(this).inflate(R.layout.guide_layout_1, null);

        bindGuidePage(view_1, R.drawable.ic_guide_logo_1, R.string.txt_guide_title_1, R.string.txt_guide_title_desc_1);
        bindGuidePage(view_2, R.drawable.ic_guide_logo_2, R.string.txt_guide_title_2, R.string.txt_guide_title_desc_2);
        bindGuidePage(view_3, R.drawable.ic_guide_logo_3, R.string.txt_guide_title_3, R.string.txt_guide_title_desc_3);

        ArrayList<View> views = new ArrayList<>();
        views.add(view_1);
        views.add(view_2);
        views.add(view_3);
        return views;
    }

    /**
     * bind page
     *
     * @param view  page view
     * @param logo  logo resId
     * @param title text resId
     * @param desc  text desc resId
     */
    private void bindGuidePage(View view, int logo, int title, int desc) {
        // Looks up the three child views by id inside the given page, so the page must come from a
        // layout that holds all three ids.
        ImageView iv_logo = view.findViewById(R.id.id_guide_iv_logo);
        TextView txt_title = view.findViewById(R.id.id_guide_txt_title);
        TextView txt_desc = view.findViewById(R.id.id_guide_txt_title_desc);

        iv_logo.setImageResource(logo);
        txt_title.setText(title);
        txt_desc.setText(desc);
    }
}
