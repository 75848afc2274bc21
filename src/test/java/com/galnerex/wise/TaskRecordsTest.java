/*
 * Tests the homework record list and the record detail screen against the shared test server.
 * Before building an activity, each test edits the server's JSON store: the results array under
 * tasks and the mockPapers array. Helpers build an activity and wait until its RecyclerView holds
 * the expected number of rows, read row texts by view id, and scroll or refresh the way a user
 * would. Assertions then look at the rendered rows, the requests the server recorded with their
 * parameters, toasts, dialogs and the next started activity with its extras.
 */
package com.galnerex.wise;

import static com.galnerex.wise.AppTests.await;
import static com.galnerex.wise.AppTests.idle;
import static com.galnerex.wise.AppTests.list;
import static com.galnerex.wise.AppTests.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.adapterv1.MultiTypeAdapter;
import com.galnerex.common.entity.PieceTaskEntity;
import com.galnerex.stub.StubServer;
import com.ixnevel.corelib.utils.IntentUtils;
import com.galnerex.task.R;
import com.galnerex.task.ui.ui.XSRecordDetailActivity;
import com.galnerex.task.ui.ui.XSWorkRecordActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Work records, record detail, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TaskRecordsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        server.reset();
    }

    /**
     * Gson hands back the array held inside the store, so entries added or changed here are seen
     * through server.store. The redo test also waits on this array's size to see the server add a
     * result.
     */
    private JsonArray results() {
        return server.store.getAsJsonObject("tasks").getAsJsonArray("results");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the list screen and waits until the adapter holds exactly this many data items, so a
     * first page with more or fewer rows fails by timeout.
     */
    private XSWorkRecordActivity records(int rows) throws Exception {
        XSWorkRecordActivity activity = Robolectric.buildActivity(XSWorkRecordActivity.class).setup().get();
        await(() -> count(list(activity, R.id.workRecordListRv)) == rows);
        return activity;
    }

    /**
     * Counts data items through the adapter rather than child views, because the RecyclerView only
     * has children for rows that are laid out; the paging test needs the full loaded count.
     */
    private static int count(RecyclerView rv) {
        return ((MultiTypeAdapter) rv.getAdapter()).getDataCount();
    }

    private XSRecordDetailActivity detail(String resultId, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XSRecordDetailActivity.class)
                .putExtra("task_detail.result_id", resultId);
        XSRecordDetailActivity activity = Robolectric.buildActivity(XSRecordDetailActivity.class, intent).setup().get();
        // The detail screen is awaited by child views instead, which counts every laid-out row,
        // header and comment rows included.
        await(() -> list(activity, R.id.id_record_word_work_record_rv).getChildCount() == rows);
        return activity;
    }

    /** A mock paper handed in now, scored after delayMs. */
    private void submitPaper(int index, long delayMs) {
        // submittedAt is set to now and scoreDelayMs to the time until the score is due. A delay
        // of 90000 leaves 90 s of grading, and a delay of 0 makes the paper scored at once.
        JsonObject paper = server.store.getAsJsonArray("mockPapers").get(index).getAsJsonObject();
        paper.addProperty("submittedAt", System.currentTimeMillis());
        paper.addProperty("scoreDelayMs", delayMs);
    }

    @Test
    public void finishedHomeworkIsListedAndOpensItsDetail() throws Exception {
        // With the default store, only one finished homework is listed.
        XSWorkRecordActivity activity = records(1);
        View row = list(activity, R.id.workRecordListRv).getChildAt(0);
        assertEquals("Starter 单元复习", text(row, R.id.nameTv));
        assertEquals("发布时间:2024-02-18", text(row, R.id.sendTv));
        assertEquals("完成时间:2024-02-20 19:30", text(row, R.id.overTv));
        assertEquals("86分", text(row, R.id.infoTv));

        row.performClick();
        // Read from the application directly because the result_id extra of the intent is needed,
        // not just the class name.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(XSRecordDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7002", next.getStringExtra("task_detail.result_id"));
    }

    @Test
    public void aGradingPaperShowsMinutesRoundedUpAndDoesNotOpenAScoredOneOpensItsReport() throws Exception {
        // Paper 0 has 90 s still to go; 90 / 60 = 1.5 minutes, rounded up to the 2 shown. Paper 1
        // is already scored. Together with the finished homework this gives three rows, with the
        // grading paper first.
        submitPaper(0, 90_000);
        submitPaper(1, 0);
        RecyclerView rv = list(records(3), R.id.workRecordListRv);
        View grading = rv.getChildAt(0);
        assertEquals("评分中", text(grading, R.id.infoTv));
        assertEquals(View.VISIBLE, grading.findViewById(R.id.txt_need_time).getVisibility());
        assertEquals("2", text(grading, R.id.txt_need_time));
        grading.performClick();
        // A paper that is still being graded opens nothing.
        assertNull(nextStarted());

        rv.getChildAt(1).performClick();
        assertEquals("com.ixnevel.mockexam.ui.mockexam.SchoolReportActivity", nextStarted());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilOneIsEmptyAndARefreshStartsOver() throws Exception {
        JsonObject done = results().get(1).getAsJsonObject();
        // Adds eleven copies of the second result, each with its own id and finish time. With the
        // one finished homework already listed, that makes 12 records: 10 on page 1 and 2 on page
        // 2.
        for (int i = 0; i < 11; i++) {
            JsonObject copy = done.deepCopy();
            copy.addProperty("result_id", String.valueOf(8000 + i));
            copy.addProperty("finish_time", "2024-01-" + (10 + i) + " 08:00");
            results().add(copy);
        }
        XSWorkRecordActivity activity = records(10);
        RecyclerView rv = list(activity, R.id.workRecordListRv);
        scrollToEnd(rv);
        await(() -> count(rv) == 12);
        // The second request, sent on reaching the end, must ask for page 2.
        assertEquals("2", server.requests("/task/getFinishWorkList").get(1).param("page"));
        scrollToEnd(rv); // page 3 brings nothing: load-more ends until the list is reloaded
        await(() -> server.requests("/task/getFinishWorkList").size() == 3);
        // Once page 3 has come back empty, another scroll to the end must not send a fourth
        // request.
        scrollToEnd(rv);
        assertEquals(3, server.requests("/task/getFinishWorkList").size());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // Reads SwipeRefreshLayout's private mListener field and calls it directly, which starts a
        // reload as a pull-down would without simulating the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(() -> count(rv) == 10);
        // The reload, the fourth request, starts again from page 1 and shows 10 rows. A fifth
        // request on the next scroll to the end shows that loading more works again.
        assertEquals("1", server.requests("/task/getFinishWorkList").get(3).param("page"));
        scrollToEnd(rv);
        await(() -> server.requests("/task/getFinishWorkList").size() == 5);
    }

    /** The user scrolls to the end of the list on a phone-sized screen. */
    private static void scrollToEnd(RecyclerView rv) {
        // Measures and lays out the list at 1080 by 600 so it has a viewport and lays out its
        // rows. A short scroll up is followed by a 100000 px scroll down that reaches the end, and
        // idle lets the scroll listener and the load it starts run.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 600);
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 100000);
        idle();
    }

    @Test
    public void detailShowsScoreCategoriesThenCommentAndRedoOpensTheNewResult() throws Exception {
        // Result 7002 has a score header, one category and a teacher comment, so three rows are
        // awaited.
        XSRecordDetailActivity activity = detail("7002", 3);
        RecyclerView rv = list(activity, R.id.id_record_word_work_record_rv);
        assertEquals("86", text(rv.getChildAt(0), R.id.id_record_detail_score));
        assertEquals("句子跟读", text(rv.getChildAt(1), R.id.id_interactive_item_type_title_tv));
        assertEquals("86分", text(rv.getChildAt(1), R.id.id_interactive_item_type_numbers_tv));
        assertEquals("完成得很好", text(rv.getChildAt(2), R.id.id_record_detail_teacher_comment));

        TextView redo = activity.findViewById(com.ixnevel.corelib.R.id.ui_toolbar_right);
        assertEquals("重做", redo.getText().toString());
        // Redo asks for confirmation first. Its positive button sends /task/redoTask, after which
        // the server adds a third result.
        redo.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.ixnevel.corelib.R.id.ui_dialog_positive).performClick();
        await(() -> results().size() == 3);
        assertEquals("7002", server.requests("/task/redoTask").get(0).param("result_id"));
        // A one-element array carries the intent out of the polling lambda, since a lambda can
        // only assign through an effectively final reference.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.galnerex.interactive.ui.InteractiveActivity", next[0].getComponent().getClassName());
        assertEquals("7003", next[0].getStringExtra("task_detail.result_id"));
    }

    @Test
    public void withoutCommentNoCommentRowAStoppedCategoryOnlyToastsADoneOneOpensWithItsContent() throws Exception {
        // Setting the score to 70 puts result 7001 in the band that shows the 60-85 score image.
        results().get(0).getAsJsonObject().addProperty("score", "70");
        // Without a teacher comment, the four rows are the score header and three categories.
        XSRecordDetailActivity activity = detail("7001", 4);
        RecyclerView rv = list(activity, R.id.id_record_word_work_record_rv);
        ImageView head = rv.getChildAt(0).findViewById(R.id.id_record_detail_score_head);
        assertEquals(R.mipmap.ic_record_score_60_85, shadowOf(head.getDrawable()).getCreatedFromResId());
        View stopped = rv.getChildAt(1);
        assertEquals("未做", text(stopped, R.id.id_interactive_item_type_numbers_tv));
        // Tapping a stopped category only shows the toast and starts nothing.
        stopped.performClick();
        idle();
        assertEquals("作业已停止", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        rv.getChildAt(3).performClick(); // 句子跟读, done: the row carries its task id, the content is fetched
        AppTests.started("com.galnerex.interactive.ui.XSTextActivity");
        // Reads back through IntentUtils the entity handed to the next screen. Its result id and
        // category must be those of the tapped row, and it must hold the content fetched from the
        // server.
        PieceTaskEntity task = IntentUtils.getInstance(activity).getEntity(PieceTaskEntity.class);
        assertEquals("7001 2", task.resultId + " " + task.category);
        assertTrue(task.content.contains("\"content\""));
    }

    @Test
    public void aDetailThatDoesNotLoadShowsTheFailedView() throws Exception {
        // The server has no result 9999. The single row is first the loading row and then, once
        // the refusal arrives, the failure status row.
        XSRecordDetailActivity activity = detail("9999", 1);
        await(() -> "加载失败，下拉刷新重试".equals(text(list(activity, R.id.id_record_word_work_record_rv).getChildAt(0),
                com.ixnevel.corelib.R.id.ui_status_text))); // after the loading row, once the refusal is in
    }
}
