/*
 * Tests the homework screens under Robolectric against the shared stub server. InteractiveActivity
 * lists result 7001's categories. A row click checks the network and fetches audio before opening
 * that category's screen. Dictation and its review post answers that the stub saves. Paragraph
 * reading plays, records and scores each paragraph. RequestParams builds answer maps and picks the
 * screen for a category. The helpers read the stub's JSON store directly, so a test can change a
 * reply before opening a screen and inspect what the app posted afterwards. setUp resets the
 * server and the app's last-tap time before each test.
 */
package com.galnerex.wise;

import static com.galnerex.wise.AppTests.await;
import static com.galnerex.wise.AppTests.idle;
import static com.galnerex.wise.AppTests.list;
import static com.galnerex.wise.AppTests.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ui.widget.RecordProgress2;
import com.galnerex.common.entity.AnswerRecord;
import com.galnerex.common.entity.PieceTaskEntity;
import com.galnerex.interactive.R;
import com.galnerex.interactive.request.RequestParams;
import com.galnerex.interactive.ui.InteractiveActivity;
import com.galnerex.interactive.ui.XSDictationActivity;
import com.galnerex.interactive.ui.XSTextActivity;
import com.galnerex.interactive.ui.interactive.CountDownActivity;
import com.galnerex.interactive.ui.interactive.DictationResultActivity;
import com.galnerex.interactive.ui.interactive.SpeakActivity;
import com.galnerex.stub.StubServer;
import com.google.gson.JsonObject;
import com.ixnevel.corelib.utils.IntentUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Homework categories, opening a category, dictation, dictation review, reading, and the request parameters. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveTest {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        server.reset();
        // Without this, the first tap of a test could count as a quick second tap after a tap from
        // an earlier test and be ignored.
        AppTests.forgetTaps();
    }

    /**
     * Looks inside result 7001 for the category whose numeric "category" field equals code, and
     * returns null when none matches.
     */
    private JsonObject category(int code) {
        for (Object c : result().getAsJsonArray("categories")) {
            if (((JsonObject) c).get("category").getAsInt() == code) return (JsonObject) c;
        }
        return null;
    }

    /**
     * Returns the live store entry for result 7001, not a copy, so edits made here show up in
     * later replies and answers the app posts show up here.
     */
    private JsonObject result() {
        for (Object r : server.store.getAsJsonObject("tasks").getAsJsonArray("results")) {
            if (((JsonObject) r).get("result_id").getAsString().equals("7001")) return (JsonObject) r;
        }
        return null;
    }

    /**
     * Reads one saved answer field by following category code, then answers, then content id, then
     * key, and returns it as a string.
     */
    private String answer(int code, String id, String key) {
        return category(code).getAsJsonObject("answers").getAsJsonObject(id).get(key).getAsString();
    }

    /**
     * When an id is given, the result id goes in as an extra and the method waits until the
     * laid-out list has three rows, meaning the detail reply arrived. With null it returns at
     * once, because nothing is requested.
     */
    private InteractiveActivity openTask(String resultId) throws Exception {
        Intent intent = new Intent(app, InteractiveActivity.class);
        if (resultId != null) intent.putExtra("task_detail.result_id", resultId);
        InteractiveActivity activity = Robolectric.buildActivity(InteractiveActivity.class, intent).setup().get();
        if (resultId != null) {
            await(() -> list(activity, R.id.id_interactive_job_detail_rv).getChildCount() == 3);
        }
        return activity;
    }

    /**
     * A negative type leaves no active network (null info); any other value is a connected network
     * of that ConnectivityManager type.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Returns the category's content as JSON text, the form the screens and PieceTaskEntity take.
     */
    private String content(int code) {
        return category(code).get("content").toString();
    }

    @Test
    public void homeworkShowsItsCategoriesAndSubmitShowsTheResult() throws Exception {
        InteractiveActivity activity = openTask("7001");
        // Row 2 is the sentence reading category.
        View sentences = list(activity, R.id.id_interactive_job_detail_rv).getChildAt(2);
        TextView score = sentences.findViewById(R.id.id_interactive_item_type_numbers_tv);
        assertEquals("72分", score.getText().toString());
        // The first two characters, the number 72, are colored with the grade 2 band.
        ForegroundColorSpan span = ((Spanned) score.getText()).getSpans(0, 2, ForegroundColorSpan.class)[0];
        assertEquals(app.getResources().getColor(R.color.color_answer_grade_2), span.getForegroundColor());
        TextView title = sentences.findViewById(R.id.id_interactive_item_type_title_tv);
        assertEquals("句子跟读", title.getText().toString());
        // getCompoundDrawables returns left, top, right and bottom, so index 2 checks for an icon
        // on the right of the title.
        assertTrue(title.getCompoundDrawables()[2] != null);
        View submit = activity.findViewById(R.id.id_interactive_btn_submit);
        assertTrue(submit.isEnabled());

        // Submitting opens the record detail for the same result. The stub then marks the result
        // submitted, with an overall score of 24.
        submit.performClick();
        assertEquals("7001", started("com.galnerex.task.ui.ui.XSRecordDetailActivity")
                .getStringExtra("task_detail.result_id"));
        JsonObject result = result();
        assertTrue(result.get("submitted").getAsBoolean());
        assertEquals("24", result.get("score").getAsString());
    }

    @Test
    public void scoreBandsAndNoResultIdLoadNothing() throws Exception {
        openTask(null);
        idle();
        // Without a result id, no detail request is sent.
        assertTrue(server.requests("/task/getTaskDetail").isEmpty());

        // Each pass rewrites the stored score of category 2 before opening a fresh screen. The
        // bands map 60 to grade 1, 85 to grade 2 and 86 to grade 3, so 85 is still the middle
        // band. The score string is the assertion message.
        int[] bands = {R.color.color_answer_grade_1, R.color.color_answer_grade_2, R.color.color_answer_grade_3};
        String[] scores = {"60", "85", "86"};
        for (int i = 0; i < 3; i++) {
            category(2).addProperty("score", scores[i]);
            TextView score = list(openTask("7001"), R.id.id_interactive_job_detail_rv).getChildAt(2)
                    .findViewById(R.id.id_interactive_item_type_numbers_tv);
            ForegroundColorSpan span = ((Spanned) score.getText()).getSpans(0, 2, ForegroundColorSpan.class)[0];
            assertEquals(scores[i], app.getResources().getColor(bands[i]), span.getForegroundColor());
        }
    }

    @Test
    public void categoryRowDownloadsItsAudioThenOpensTheCategory() throws Exception {
        // On Wi-Fi, clicking row 0 fetches the audio once and opens dictation with a
        // PieceTaskEntity for result 7001, category 4.
        network(ConnectivityManager.TYPE_WIFI);
        InteractiveActivity activity = openTask("7001");
        list(activity, R.id.id_interactive_job_detail_rv).getChildAt(0).performClick();
        PieceTaskEntity task = started(XSDictationActivity.class.getName()).getParcelableExtra("task_detail.data");
        assertEquals("7001", task.resultId);
        assertEquals(4, task.category);
        assertTrue(task.content.contains("apple"));
        assertEquals(1, server.requests("/audio/s703.mp3").size());
    }

    @Test
    public void noNetworkToastsAndMobileDataAsksFirst() throws Exception {
        InteractiveActivity activity = openTask("7001");
        // The network is changed after the list has loaded, so only the row click sees it.
        network(-1);
        list(activity, R.id.id_interactive_job_detail_rv).getChildAt(0).performClick();
        idle();
        assertEquals(app.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());

        // On mobile data the click only shows a dialog. Nothing is downloaded and no screen starts
        // until the user answers.
        network(ConnectivityManager.TYPE_MOBILE);
        list(activity, R.id.id_interactive_job_detail_rv).getChildAt(0).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.requests("/audio/d701.mp3").isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dictationSavesEachAnswerAndOpensTheReview() throws Exception {
        // The entity goes in as a parcelable extra, the same form the category row click hands
        // over.
        PieceTaskEntity task = PieceTaskEntity.create("7001", 4, content(4), "", "");
        XSDictationActivity activity = Robolectric.buildActivity(XSDictationActivity.class,
                new Intent(app, XSDictationActivity.class).putExtra("task_detail.data", task)).setup().get();
        // Opening dictation first launches the countdown screen for a result with
        // CountDownActivity.REQUEST.
        ShadowActivity.IntentForResult countDown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CountDownActivity.class.getName(), countDown.intent.getComponent().getClassName());
        assertEquals(CountDownActivity.REQUEST, countDown.requestCode);
        TextView tip = activity.findViewById(R.id.tipTv);
        // Tapping the tip reveals the first word's hint text.
        tip.performClick();
        assertEquals("苹果", tip.getText().toString());

        EditText answer = activity.findViewById(R.id.answerEd);
        TextView next = activity.findViewById(R.id.nextBt);
        TextView index = activity.findViewById(R.id.numIndexTv);
        next.performClick(); // the first word left empty
        // Moving to the next word waits for the save, so the counter is polled.
        await(() -> "2/2".equals(index.getText().toString()));
        // Next can't be clicked while the answer is empty. Once text is typed it can, and on the
        // last word its label becomes the submit text.
        assertFalse(next.isClickable());
        answer.setText(" Banana");
        assertTrue(next.isClickable());
        assertEquals("提交", next.getText().toString());
        next.performClick();
        // The review receives both answers. The empty first answer was scored 0 and " Banana"
        // scored 100, so the leading space and capital letter still matched. The category score is
        // the mean: (0 + 100) / 2 = 50.
        AnswerRecord record = started(DictationResultActivity.class.getName()).getParcelableExtra("task_detail.data");
        assertEquals(2, new JSONArray(record.answersJson).length());
        assertEquals("0", answer(4, "d701", "score"));
        assertEquals("100", answer(4, "d702", "score"));
        assertEquals("50", category(4).get("score").getAsString());
    }

    @Test
    public void dictationReviewSavesACorrectedAnswer() throws Exception {
        AnswerRecord record = new AnswerRecord();
        record.resultId = "7001";
        record.category = 4;
        record.content = content(4);
        // answersJson is a JSON array of strings, each of them JSON in turn; only d701 has an
        // answer here.
        record.answersJson = "[\"{\\\"content_id\\\":\\\"d701\\\",\\\"result\\\":\\\"apple\\\"}\"]";
        DictationResultActivity activity = Robolectric.buildActivity(DictationResultActivity.class,
                new Intent(app, DictationResultActivity.class).putExtra("task_detail.data", record)).setup().get();
        RecyclerView rv = list(activity, R.id.recyclerView);
        assertEquals("apple", ((TextView) rv.getChildAt(0).findViewById(R.id.inputTv)).getText().toString());
        // Row 1 (d702) has no answer, so it shows the error tip.
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.tipErrorTv).getVisibility());

        // The edit click rebinds the row into an input, so the list is laid out again and the row
        // fetched anew before typing.
        rv.getChildAt(1).findViewById(R.id.editIv).performClick();
        View row = list(activity, R.id.recyclerView).getChildAt(1);
        ((EditText) row.findViewById(R.id.inputEt)).setText("banana");
        row.findViewById(R.id.okTv).performClick();
        // The save is asynchronous, so the test waits until the stub holds d702. The row then
        // shows the saved "banana" instead of the input.
        await(() -> category(4).has("answers") && category(4).getAsJsonObject("answers").has("d702"));
        assertEquals("banana", answer(4, "d702", "result"));
        assertEquals("100", answer(4, "d702", "score"));
        await(() -> "banana".equals(((TextView) list(activity, R.id.recyclerView).getChildAt(1)
                .findViewById(R.id.inputTv)).getText().toString()));
    }

    /** The review list laid out 200 px high, then scrolled by dy. */
    private static RecyclerView scrolled(DictationResultActivity activity, int dy) {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 200);
        // scrollBy on a laid-out list moves its rows, binding rows that come into view in recycled
        // views.
        rv.scrollBy(0, dy);
        return rv;
    }

    @Test
    public void dictationReviewKeepsTextTypedInARowScrolledAwayAndBack() throws Exception {
        StringBuilder words = new StringBuilder();
        // Builds 12 words, d0 to d11, each with the text "w", so there are more rows than 200 px
        // can show.
        for (int i = 0; i < 12; i++) words.append(i > 0 ? "," : "").append("{\"id\":\"d").append(i).append("\",\"astring\":\"w\"}");
        AnswerRecord record = new AnswerRecord();
        record.content = "{\"content\":[" + words + "]}";
        // With no answers, every row starts empty.
        record.answersJson = "[]";
        DictationResultActivity activity = Robolectric.buildActivity(DictationResultActivity.class,
                new Intent(app, DictationResultActivity.class).putExtra("task_detail.data", record)).setup().get();
        // Row 0's editor is opened and "apple" is typed without pressing OK, so the text lives
        // only in the row.
        scrolled(activity, 0).getChildAt(0).findViewById(R.id.editIv).performClick();
        ((EditText) scrolled(activity, 0).getChildAt(0).findViewById(R.id.inputEt)).setText("apple");
        scrolled(activity, 10000); // row 0's view is taken for a row further down
        // Scrolling back by -10000 returns to the top, and the rebound row 0 must show the unsaved
        // text again.
        EditText input = scrolled(activity, -10000).getChildAt(0).findViewById(R.id.inputEt);
        assertEquals("apple", input.getText().toString());
    }

    @Test
    @Config(instrumentedPackages = "com.galnerex.interactive.ui.items") // its System.currentTimeMillis() is the device clock, as on a phone
    public void paragraphReadingScoresEachParagraphThenSavesAndHandsOnTheRecord() throws Exception {
        // Old answers use the same form as answersJson: a JSON array of JSON strings.
        String old = new JSONArray().put(new JSONObject().put("content_id", "s801").put("score", 70).toString()) // another piece's
                .put(new JSONObject().put("content_id", "s701").put("score", 10).toString()).toString(); // an earlier attempt
        // The entity is handed over through IntentUtils, not as an intent extra, so the activity
        // is built without an intent.
        IntentUtils.getInstance(app).putString(PieceTaskEntity.create("7001", 3, content(3), "", old));
        XSTextActivity activity = Robolectric.buildActivity(XSTextActivity.class).setup().get();
        // Two paragraph rows, while three sentence ids (s701 to s703) are scored below.
        assertEquals(2, list(activity, R.id.recyclerView).getChildCount());
        // This button starts the reading; each row plays, records and scores in turn, and the loop
        // drives the rows in order.
        activity.findViewById(R.id.buttonTv).performClick();
        for (int i = 0; i < 2; i++) {
            int row = i;
            await(() -> ((RecordProgress2) list(activity, R.id.recyclerView).getChildAt(row).findViewById(R.id.recordRp))
                    .isRunning()); // recording starts when the paragraph's audio ends
            await(() -> { // left alone, the clock runs on until the recording stops at its limit
                // Each poll moves the main looper clock on by 100 ms, and the instrumented item
                // code reads that clock as its own time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !((RecordProgress2) list(activity, R.id.recyclerView).getChildAt(row).findViewById(R.id.recordRp))
                        .isRunning();
            });
            // A score appears only once the recording's evaluation has come back.
            await(() -> ((TextView) list(activity, R.id.recyclerView).getChildAt(row).findViewById(R.id.scoreTv))
                    .getText().length() > 0);
        }
        // After the last paragraph is scored, the screen saves and finishes.
        await(activity::isFinishing);
        for (String id : new String[]{"s701", "s702", "s703"}) {
            // Every sentence's stored quality.result.overall must show a full-length good reading.
            JsonObject quality = category(3).getAsJsonObject("answers").getAsJsonObject(id).getAsJsonObject("quality");
            int overall = quality.getAsJsonObject("result").get("overall").getAsInt();
            assertTrue(id + ": " + overall, overall >= 90); // a recording run on to 10 s would score 55 for s703
        }
        AnswerRecord record = IntentUtils.getInstance(app).getEntity(AnswerRecord.class);
        assertEquals("7001 pian", record.resultId + " " + record.taskType); // as the text review reads it
        // The handed-on answers keep s801 from another piece in first place. They replace the
        // earlier s701 in its own position rather than adding a second one, and append s702 and
        // s703, giving s801 s701 s702 s703.
        JSONArray handed = new JSONArray(record.answersJson);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < handed.length(); i++) ids.append(new JSONObject(handed.getString(i)).getString("content_id")).append(' ');
        assertEquals("s801 s701 s702 s703 ", ids.toString());
        // Finally the text preview screen is started.
        started("com.galnerex.interactive.ui.XSTextPreviewActivity");
    }

    @Test
    public void paragraphReadingShowsAPieceWhoseFirstParagraphHasNoSentence() throws Exception {
        // Adds an empty object as the first paragraph. That paragraph has no sentence, and it gets
        // no row: the count stays at 2.
        String piece = content(3).replace("\"duan\":[", "\"duan\":[{},");
        IntentUtils.getInstance(app).putString(PieceTaskEntity.create("7001", 3, piece, "", "[]"));
        XSTextActivity activity = Robolectric.buildActivity(XSTextActivity.class).setup().get();
        assertEquals(2, list(activity, R.id.recyclerView).getChildCount());
    }

    @Test
    public void requestParamsBuildAnswersAndRouteByType() throws Exception {
        Map<String, Object> params = RequestParams.buildResultCategoryParams("7001", "4");
        // The quality string is parsed into a JSON object under question_and_answer[d1], and no
        // isPreview field is added.
        RequestParams.putQuestionAnswer(params, "d1", "80", "{\"overall\":80}", "x", true, false);
        JSONObject answer = (JSONObject) params.get("question_and_answer[d1]");
        assertEquals(80, answer.getJSONObject("quality").getInt("overall"));
        assertFalse(answer.has("isPreview"));
        // The simple form writes to the same key, replacing the quality with an empty string.
        RequestParams.putQuestionAnswerSimple(params, "d1", "y", false);
        assertEquals("", ((JSONObject) params.get("question_and_answer[d1]")).getString("quality"));
        // Three entries: the two built by buildResultCategoryParams plus one answer, so the second
        // call replaced the first.
        assertEquals(3, params.size());
        assertEquals("7001", RequestParams.buildResultIdParams("7001").get("result_id"));

        // Each route is {first argument, category, expected screen}. Type 1 opens the text screen,
        // category 4 dictation, 180 speaking, and category 3 opens nothing.
        Object[][] routes = {{1, 4, XSTextActivity.class}, {0, 4, XSDictationActivity.class},
                {0, 180, SpeakActivity.class}, {0, 3, null}};
        for (Object[] route : routes) {
            RequestParams.dispatchAnswer((int) route[0], (int) route[1], content(4), "7001");
            // getNextStartedActivity consumes what it returns, so each pass sees only its own
            // start, and null when nothing started.
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(route[2] == null ? null : ((Class<?>) route[2]).getName(),
                    next == null ? null : next.getComponent().getClassName());
        }
    }
}
