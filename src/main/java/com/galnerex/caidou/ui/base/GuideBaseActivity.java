/*
 * A guide screen whose pages come from the subclass. createGuideViews is called once in onCreate,
 * and that same list backs the ViewPager adapter. A page-change listener shows the enter button
 * only on the last page. The enter button opens LoginActivity and finishes this activity.
 */
package com.galnerex.caidou.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galnerex.caidou.ui.LoginActivity;
import com.galnerex.wise.R;

import java.util.ArrayList;

/**
 * 引导页: pages the guide views; from the last one the user goes on to login.
 */
public abstract class GuideBaseActivity extends AppCompatActivity {

    /**
     * Subclasses return the pages in display order. The pager adds and removes each view as
     * needed, so a view must not already have a parent.
     */
    protected abstract ArrayList<View> createGuideViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        final ArrayList<View> views = createGuideViews();
        final View enter = findViewById(R.id.id_guide_enter);
        ViewPager pager = findViewById(R.id.id_guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by the view itself, because instantiateItem returns the very
                // view it added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // onPageSelected is not called for the page shown at start, so the enter button keeps its
        // layout visibility until the user changes page.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three views, for example, only position 2 shows the button; swiping back to
                // 1 hides it again.
                enter.setVisibility(position == views.size() - 1 ? View.VISIBLE : View.GONE);
            }
        });
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideBaseActivity.this, LoginActivity.class));
                // finish takes the guide off the back stack, so pressing back from login does not
                // return here.
                finish();
            }
        });
    }
}
