package com.example.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.example.ui.adapterv1.CommonAdapter;
import com.example.ui.adapterv1.ItemDelegate;
import com.example.ui.adapterv1.ItemViewDelegate;
import com.example.ui.adapterv1.MultiItemAdapter;
import com.example.ui.adapterv1.layout.LoadMoreHelper;
import com.example.ui.adapterv1.layout.WrapperLinerLayoutManager;
import com.ixnevel.corelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Load-more fires at the list end, once per load, not after a load that added nothing until reset. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreHelperTest {
    private int loads;

    @Test
    public void firesAtListEndOncePerLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new WrapperLinerLayoutManager(activity));
        MultiItemAdapter adapter = new MultiItemAdapter();
        HashMap<Class, ItemDelegate> delegates = new HashMap<>();
        delegates.put(String.class, new ItemViewDelegate() {
            @Override
            public void handlerWayForItem(Object item, CommonAdapter.ViewHolder holder, int position) {
                holder.setText(R.id.ui_status_text, (String) item);
            }

            @Override
            public int getItemType(List list, int position) {
                return R.layout.ui_item_status;
            }
        });
        adapter.addItemDelegate(delegates);
        adapter.addAll(rows(30));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        LoadMoreHelper helper = LoadMoreHelper.create(() -> loads++, rv);
        helper.attach(rv, adapter);
        idle();

        rv.scrollBy(0, 200);
        assertEquals("not at the end yet", 0, loads);
        scrollToEnd(rv);
        assertEquals(1, loads);

        helper.startLoading();
        scrollToEnd(rv);
        assertEquals("a running load blocks another", 1, loads);

        adapter.addAll(rows(10));
        helper.finishLoading();
        helper.refreshFooter();
        scrollToEnd(rv);
        assertEquals(2, loads);

        helper.startLoading();
        helper.finishLoading();
        helper.refreshFooter();
        scrollToEnd(rv);
        assertEquals("a load without new rows ends load-more", 2, loads);
        assertEquals("the footer says so", 41, adapter.getItemCount());

        helper.resetState();
        scrollToEnd(rv);
        assertEquals(3, loads);
    }

    private static List<String> rows(int n) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            rows.add("row " + i);
        }
        return rows;
    }

    private static void scrollToEnd(RecyclerView rv) {
        idle();
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 100000);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
