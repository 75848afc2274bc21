/*
 * Drives MockExamRecordsActivity against the shared StubServer, whose JSON store the tests edit
 * before opening the screen so the server returns the papers they need. Fragment 0 lists
 * unfinished papers and fragment 1 completed ones, and list and rows read their RecyclerViews
 * back. Each test resets the server and sets a working token, then adds copies of papers or sets
 * submittedAt, exaEnddate or scoreDelayMs, and waits with AppTests.await for the lists to settle.
 * Score polling in RecordsCompletedFragment is triggered through its handler, and its threads are
 * found by their stack frames, so a test can check that they end with the screen.
 */
package com.ixnevel.mockexam.ui.mockexam.records;

import static com.galnerex.wise.AppTests.await;
import static com.galnerex.wise.AppTests.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galnerex.core.config.AppConfig;
import com.galnerex.stub.StubServer;
import com.galnerex.wise.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.ui.mockexam.AnswerHomeActivity;
import com.ixnevel.mockexam.ui.mockexam.SchoolReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Mock exam records, and the 10-minute rule of the score polling. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Shared instance, reset in setUp before each test edits its store.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        server.reset();
        // Rows load with this token. Tests switch to token-expired to make requests fail and then
        // restore this one.
        AppConfig.getInstance().setAccessToken("token-1001");
    }

    /**
     * Linear search of mockPapers by string id. It returns the live JsonObject, so edits through
     * it change what the server sends. When no id matches it returns null, and a caller's
     * addProperty then throws NullPointerException.
     */
    private JsonObject paper(String id) {
        for (JsonElement e : server.store.getAsJsonArray("mockPapers")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private static RecyclerView list(MockExamRecordsActivity activity, int tab) {
        // tab is the position in the fragment manager's list, 0 for unfinished and 1 for completed
        // as used here. A fragment without a view yet throws NullPointerException.
        return activity.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.id_base_recycler_view);
    }

    /** "name score" of each record row shown (not the status row: loading, empty, failed). */
    private static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView name = row.findViewById(R.id.id_record_name);
            // Status rows have no id_record_name view, which is how they are skipped. Only
            // attached children are read, so rows scrolled out of view are missing.
            if (name != null) rows.add(name.getText() + " " + ((TextView) row.findViewById(R.id.id_record_score)).getText());
        }
        return rows;
    }

    @Test
    public void recordsPageReloadOnEventsAndOpenTheirScreens() throws Exception {
        for (int i = 0; i < 10; i++) {
            JsonObject copy = paper("5002").deepCopy();
            copy.addProperty("id", "60" + i);
            copy.addProperty("name", "练习卷" + i);
            server.store.getAsJsonArray("mockPapers").add(copy);
        }
        // Only 5002 itself is submitted. Unfinished then holds 5001 and the ten copies, eleven in
        // all, so a first page of ten leaves one row for page 2.
        paper("5002").addProperty("submittedAt", System.currentTimeMillis() - 60000);
        MockExamRecordsActivity activity = Robolectric.buildActivity(MockExamRecordsActivity.class).setup().get();
        RecyclerView unfinished = list(activity, 0);
        await(() -> unfinished.getAdapter().getItemCount() == 10);
        assertEquals("九年级英语听说模拟卷（一） 去作答", rows(unfinished).get(0));

        unfinished.scrollToPosition(9);
        // Scrolling to the last row loads more. The eleventh item arrives, and the second request
        // must ask for page 2.
        await(() -> unfinished.getAdapter().getItemCount() == 11);
        assertEquals("2", server.requests("/mockexam/unfinishedList").get(1).param("page"));

        unfinished.getChildAt(0).performClick();
        assertEquals(AnswerHomeActivity.class.getName(), nextStarted());

        // With 5001 now submitted, the event with code 50102 must reload the unfinished list from
        // the server. 5001 drops out and the ten copies remain.
        paper("5001").addProperty("submittedAt", System.currentTimeMillis());
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50102));
        await(() -> unfinished.getAdapter().getItemCount() == 10);

        activity.findViewById(R.id.id_records_tab_completed).performClick();
        RecyclerView completed = list(activity, 1);
        // 5001, submitted just now, is expected to show text instead of a score and to open
        // nothing. 5002, submitted a minute ago, shows 0 and opens SchoolReportActivity.
        await(() -> rows(completed).size() == 2);
        assertEquals("[九年级英语听说模拟卷（一） 评分中, 九年级英语听说模拟卷（二） 0]", rows(completed).toString());
        completed.getChildAt(0).performClick();
        assertNull(nextStarted());
        completed.getChildAt(1).performClick();
        assertEquals(SchoolReportActivity.class.getName(), nextStarted());
    }

    @Test
    public void aFirstLoadThatFailsShowsTheFailureAndAPullBringsTheRows() throws Exception {
        // With this token the first unfinished request fails, so the list holds only the status
        // row with its failure text.
        AppConfig.getInstance().setAccessToken("token-expired");
        MockExamRecordsActivity activity = Robolectric.buildActivity(MockExamRecordsActivity.class).setup().get();
        RecyclerView unfinished = list(activity, 0);
        await(() -> unfinished.getChildCount() == 1 && "加载失败，下拉刷新重试".equals(((TextView) unfinished.getChildAt(0)
                .findViewById(com.ixnevel.corelib.R.id.ui_status_text)).getText().toString()));

        AppConfig.getInstance().setAccessToken("token-1001");
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling its
        // onRefresh runs the pull-to-refresh path without a gesture. The RecyclerView's parent
        // must be that layout, or the cast fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(unfinished.getParent())).onRefresh();
        // Once the working token is back, the refresh must bring both papers, 5001 and 5002.
        await(() -> rows(unfinished).equals(Arrays.asList("九年级英语听说模拟卷（一） 去作答", "九年级英语听说模拟卷（二） 去作答")));
    }

    @Test
    public void pendingScoresArePolledAndExpireTenMinutesAfterTheEndDate() throws Exception {
        long now = System.currentTimeMillis();
        paper("5001").addProperty("submittedAt", now);
        paper("5002").addProperty("submittedAt", now - 1000);
        // The end date is written with the 24-hour pattern in the default zone, eleven minutes
        // ago, which is past the ten-minute limit for 5002.
        paper("5002").addProperty("exaEnddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - 11 * 60000)));
        MockExamRecordsActivity activity = Robolectric.buildActivity(MockExamRecordsActivity.class).setup().get();
        activity.findViewById(R.id.id_records_tab_completed).performClick();
        RecyclerView completed = list(activity, 1);
        await(() -> rows(completed).size() == 2);
        assertEquals("[九年级英语听说模拟卷（一） 评分中, 九年级英语听说模拟卷（二） 评分中]", rows(completed).toString());

        // A stored submission of answer B to problem 500101 lets the server score 5001. With
        // scoreDelayMs 0 on both papers, the next poll gets final results.
        JsonObject answers = new JsonObject();
        answers.addProperty("answers[0][problem_id]", "500101");
        answers.addProperty("answers[0][result]", "B");
        JsonObject sent = new JsonObject();
        sent.addProperty("taskId", "5001");
        sent.addProperty("recordId", "");
        sent.add("answers", answers);
        server.store.add("testSubmissions", new JsonArray());
        server.store.getAsJsonArray("testSubmissions").add(sent);
        paper("5001").addProperty("scoreDelayMs", 0);
        paper("5002").addProperty("scoreDelayMs", 0);
        ((RecordsCompletedFragment) activity.getSupportFragmentManager().getFragments().get(1)).handler.sendEmptyMessage(0);
        // 5001 is expected to score 2 from the stored answer. 5002, more than ten minutes past its
        // end date, shows the placeholder instead of a score.
        await(() -> rows(completed).toString().equals("[九年级英语听说模拟卷（一） 2, 九年级英语听说模拟卷（二） -.-]"));
    }

    @Test
    public void aLoadMoreThatFailsAsksForTheSamePageOnTheNextScroll() throws Exception {
        for (int i = 0; i < 10; i++) {
            JsonObject copy = paper("5002").deepCopy();
            copy.addProperty("id", "60" + i);
            server.store.getAsJsonArray("mockPapers").add(copy);
        }
        MockExamRecordsActivity activity = Robolectric.buildActivity(MockExamRecordsActivity.class).setup().get();
        RecyclerView unfinished = list(activity, 0);
        await(() -> unfinished.getAdapter().getItemCount() == 10);
        // Switching the token after the first page makes the load-more request fail. The wait
        // counts two requests to unfinishedList.
        AppConfig.getInstance().setAccessToken("token-expired");
        unfinished.scrollToPosition(9);
        await(() -> server.requests("/mockexam/unfinishedList").size() == 2);

        AppConfig.getInstance().setAccessToken("token-1001");
        // Each await round scrolls to the next position, cycling 1 to 9 and then 0, so scrolls
        // keep coming until the retried load lifts the adapter count from 10 to 12.
        int[] to = {0};
        await(() -> {
            unfinished.scrollToPosition(to[0] = (to[0] + 1) % 10);
            return unfinished.getAdapter().getItemCount() == 12;
        });
        // The third request, the retry, still asks for page 2, so the failed load did not advance
        // the page.
        assertEquals("2", server.requests("/mockexam/unfinishedList").get(2).param("page"));
    }

    @Test
    public void closingTheRecordsStopsTheScorePolling() throws Exception {
        // Pollers left running from earlier tests are recorded, so only the thread this screen
        // starts is counted.
        Set<Thread> before = pollers();
        ActivityController<MockExamRecordsActivity> screen = Robolectric.buildActivity(MockExamRecordsActivity.class).setup();
        await(() -> pollers().size() == before.size() + 1);
        // Pausing, stopping and destroying must end the screen's poller. The wait passes once
        // every live poller is one of those seen before.
        screen.pause().stop().destroy();
        await(() -> before.containsAll(pollers()));
    }

    private static Set<Thread> pollers() {
        Set<Thread> threads = new HashSet<>();
        // getAllStackTraces snapshots the live threads. A thread counts when any of its frames
        // belongs to PollTask, and the set counts it once.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals(RecordsCompletedFragment.PollTask.class.getName())) threads.add(t);
            }
        }
        return threads;
    }

    @Test
    public void anEndDateInTheNoonHourIsNotTakenForMidnight() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // 45000000 ms is 12:30, and now % 86400000 is the UTC time of day, so the offset below
        // puts local time at 12:30. For example, at 03:00 UTC (10800000) the offset is 34200000,
        // UTC+9:30. At 20:00 UTC the offset is negative.
        long now = System.currentTimeMillis();
        // A zone where it is now 12:30, so the end date a minute ago falls in the noon hour.
        TimeZone.setDefault(new SimpleTimeZone((int) (45000000 - now % 86400000), "noon"));
        try {
            paper("5001").addProperty("submittedAt", now);
            // A ten-minute delay keeps the score pending at first. The end date of 12:29 is within
            // the limit, so the row must stay pending. Read as midnight, it would be over twelve
            // hours old and expire.
            paper("5001").addProperty("scoreDelayMs", 600000);
            paper("5001").addProperty("exaEnddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - 60000)));
            MockExamRecordsActivity activity = Robolectric.buildActivity(MockExamRecordsActivity.class).setup().get();
            activity.findViewById(R.id.id_records_tab_completed).performClick();
            RecyclerView completed = list(activity, 1);
            await(() -> rows(completed).toString().equals("[九年级英语听说模拟卷（一） 评分中]"));
            // Dropping the delay and polling now must bring score 0, which shows the paper was
            // still polled and not expired.
            paper("5001").addProperty("scoreDelayMs", 0);
            ((RecordsCompletedFragment) activity.getSupportFragmentManager().getFragments().get(1)).handler.sendEmptyMessage(0);
            await(() -> rows(completed).toString().equals("[九年级英语听说模拟卷（一） 0]"));
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
