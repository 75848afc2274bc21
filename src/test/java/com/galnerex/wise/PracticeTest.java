/*
 * Robolectric tests that drive the app's practice screens against a shared stub server: sentence
 * practice, text review, word practice, the score menu, speaking, and the sentence list. Each test
 * reshapes the server's JSON store through categories() and category() before or during a screen's
 * life. Adding a category or sentence changes what the app loads, and removing a category makes
 * its submits fail. A test builds an activity from an AnswerRecord or from an intent captured via
 * openFromList or menu, records by clicking and advancing the main looper, and then polls saved()
 * until the server holds the answer.
 */
package com.galnerex.wise;

import static com.galnerex.wise.AppTests.await;
import static com.galnerex.wise.AppTests.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galnerex.common.entity.AnswerRecord;
import com.galnerex.common.entity.PieceTaskEntity;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.InteractiveActivity;
import com.galnerex.interactive.ui.XSSentencePreviewActivity;
import com.galnerex.interactive.ui.XSTextPreviewActivity;
import com.galnerex.interactive.ui.interactive.ScoreMenuActivity;
import com.galnerex.interactive.ui.interactive.SentenceListActivity;
import com.galnerex.interactive.ui.interactive.SpeakActivity;
import com.galnerex.interactive.ui.interactive.WordPreviewActivity;
import com.galnerex.interactive.ui.presenter.InteractiveSpeakPresenter;
import com.galnerex.interactive.ui.presenter.PracticePresenter;
import com.galnerex.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnevel.corelib.core.base.XSBaseActivity;
import com.ixnevel.corelib.core.evaluation.XSSoundEngineHelper;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.IntentUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** Sentence practice, text review, word practice, score menu, speaking, sentence list. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * Shared stub server; reset before every test, and its store is edited in place so the app's
     * later requests see each change.
     */
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The same server instance is handed out each time; reset() in the next line is what keeps
        // one test's store edits out of the next.
        server = TestServer.get();
        server.reset();
        AppTests.forgetTaps();
    }

    /**
     * Gson hands back the live array inside the store, not a copy, so adding or removing a
     * category here changes what the server serves and accepts.
     */
    private JsonArray categories() {
        return server.store.getAsJsonObject("tasks").getAsJsonArray("results").get(0).getAsJsonObject()
                .getAsJsonArray("categories");
    }

    /**
     * Linear scan by the "category" code; returns null when the category is absent, so after a
     * test removes one, any chained call on category(code) would throw.
     */
    private JsonObject category(int code) {
        for (Object c : categories()) {
            if (((JsonObject) c).get("category").getAsInt() == code) return (JsonObject) c;
        }
        return null;
    }

    private static RecyclerView list(Activity activity) {
        return AppTests.list(activity, R.id.recyclerView);
    }

    /**
     * getChildAt takes the index among attached child views, not the adapter position; with the
     * one to three rows used here every row is attached.
     */
    private static View row(Activity activity, int i) {
        return list(activity).getChildAt(i);
    }

    /**
     * resultId "7001" ties the record to the stub homework; answers "[]" means no earlier answers,
     * while a filled JSON array of answer strings seeds rows with scores.
     */
    private static AnswerRecord record(int category, String content, String taskType, String answers) {
        AnswerRecord record = new AnswerRecord();
        record.resultId = "7001";
        record.category = category;
        record.content = content;
        record.taskType = taskType;
        record.answersJson = answers;
        return record;
    }

    private XSSentencePreviewActivity sentencePreview(AnswerRecord record) {
        // setup() runs the activity through to resumed, so loading starts before the first await.
        return Robolectric.buildActivity(XSSentencePreviewActivity.class,
                new Intent(app, XSSentencePreviewActivity.class).putExtra("task_detail.data", record)).setup().get();
    }

    /** Records on a row's record control for two seconds, then stops. */
    private void record(Activity activity, int i, int id) throws Exception {
        // The first click starts recording, idleFor moves the main looper's clock two simulated
        // seconds, and the second click stops it. The view is looked up again because the row may
        // have been rebound meanwhile.
        row(activity, i).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(activity, i).findViewById(id).performClick();
    }

    /**
     * Answers are keyed by content id. A missing answers object or id gives null, so await loops
     * can poll this before the save reaches the server.
     */
    private JsonObject saved(int code, String id) {
        JsonObject answers = category(code).getAsJsonObject("answers");
        return answers == null || !answers.has(id) ? null : answers.getAsJsonObject(id);
    }

    @Test
    public void sentencePracticeScoresARecordingAndSubmitShowsTheScoreMenu() throws Exception {
        // The category's content object is passed as its JSON text; taskType "2" with no prior
        // answers leaves the single row unscored, so its error tip shows.
        AnswerRecord record = record(2, category(2).get("content").toString(), "2", "[]");
        XSSentencePreviewActivity activity = sentencePreview(record);
        await(() -> list(activity).getChildCount() == 1);
        assertEquals("How are you?", ((TextView) row(activity, 0).findViewById(R.id.contentTv)).getText().toString());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.tipErrorTv).getVisibility());
        // Tapping the row body expands its button bar, which holds the record control used below.
        row(activity, 0).findViewById(R.id.parentLl).performClick();
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.buttonLl).getVisibility());

        record(activity, 0, R.id.recordRp);
        // Waits until the saved quality has become an engine result object, then checks that the
        // sentence core type was requested.
        await(() -> saved(2, "w701") != null && saved(2, "w701").get("quality").isJsonObject());
        JsonObject quality = saved(2, "w701").getAsJsonObject("quality");
        assertEquals("en.sent.score", quality.getAsJsonObject("params").getAsJsonObject("request").get("coreType").getAsString());
        String score = saved(2, "w701").get("score").getAsString();
        await(() -> score.equals(((TextView) row(activity, 0).findViewById(R.id.scoreTv)).getText().toString()));

        // Submit starts the score menu with the saved score and moves the category's state to "1".
        activity.findViewById(R.id.commitBt).performClick();
        Intent menu = started(ScoreMenuActivity.class.getName());
        assertEquals(Integer.parseInt(score), menu.getIntExtra("task_detail.score", -1));
        assertEquals("1", category(2).get("state").getAsString());
    }

    /** The next sentence is recorded while the first one's score is on its way: the score stays the first one's. */
    @Test
    public void sentencePracticeScoresTheRecordedRowWhenTheNextIsRecordedBeforeTheScoreArrives() throws Exception {
        // A second sentence, w702, is appended to the seeded content before the screen loads, so
        // the list has two rows.
        category(2).getAsJsonObject("content").getAsJsonArray("content").add(new JsonParser().parse(
                "{\"id\":\"w702\",\"astring\":\"I am fine.\",\"soundEngUrl\":\"audio/w702.mp3\"}"));
        AnswerRecord record = record(2, category(2).get("content").toString(), "2", "[]");
        XSSentencePreviewActivity activity = sentencePreview(record);
        await(() -> list(activity).getChildCount() == 2);
        row(activity, 0).findViewById(R.id.parentLl).performClick();
        record(activity, 0, R.id.recordRp);
        AppTests.idle();
        // The presenter is held in XSBaseActivity's mCoreHandler field and the sound engine in
        // PracticePresenter's soundEngine, both read by reflection.
        Field presenter = XSBaseActivity.class.getDeclaredField("mCoreHandler");
        presenter.setAccessible(true);
        Field engine = PracticePresenter.class.getDeclaredField("soundEngine");
        engine.setAccessible(true);
        XSSoundEngineHelper helper = (XSSoundEngineHelper) engine.get(presenter.get(activity));
        // the engine has taken the score and handed it to the main thread, where it waits
        for (int i = 0; i < 500 && (!helper.isEvalIdle() || shadowOf(Looper.getMainLooper()).isIdle()); i++) Thread.sleep(10);
        Thread.sleep(50);
        // Row 1 is opened and starts recording without idling the looper first, so row 0's pending
        // score arrives while row 1 is the active row.
        row(activity, 1).findViewById(R.id.parentLl).performClick();
        row(activity, 1).findViewById(R.id.recordRp).performClick();
        await(() -> saved(2, "w701").get("quality").isJsonObject()); // the seed's answer has no engine result
        String score = saved(2, "w701").get("score").getAsString();
        await(() -> score.equals(((TextView) row(activity, 0).findViewById(R.id.scoreTv)).getText().toString()));
        // Row 1 never finished a recording, so its error tip still shows; row 0 kept its own score
        // above.
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.tipErrorTv).getVisibility());
    }

    @Test
    public void sentencePracticeSubmitThatFailsHidesTheLoading() throws Exception {
        AnswerRecord record = record(2, category(2).get("content").toString(), "2", "[]");
        XSSentencePreviewActivity activity = sentencePreview(record);
        await(() -> list(activity).getChildCount() == 1);
        // With category 2 gone, category(2) would now return null, so the test reads no further
        // from it.
        categories().remove(category(2)); // the category submit is refused
        activity.findViewById(R.id.commitBt).performClick();
        // Both the dismissed loading dialog and the request-failed toast are required; either
        // alone would not show the failure path ran.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(com.ixnevel.corelib.R.string.txt_core_request_failed), ShadowToast.getTextOfLatestToast());
    }

    /** A scored result of the engine's shape for a text, every word at that score. */
    private static JSONObject quality(String token, String audioUrl, String text, int score) throws Exception {
        JSONArray details = new JSONArray();
        for (String word : text.split(" ")) details.put(new JSONObject().put("char", word).put("score", score));
        return new JSONObject().put("tokenId", token).put("audioUrl", audioUrl)
                .put("result", new JSONObject().put("overall", score).put("details", details));
    }

    private static String answer(String id, Object score, Object quality) throws Exception {
        // score and quality take Object so empty strings can stand for an unanswered item; the
        // JSON is returned as text, so the answers array below holds strings, not objects.
        return new JSONObject().put("content_id", id).put("score", score).put("quality", quality).put("result", "").toString();
    }

    @Test
    public void textReviewReRecordsARowThenSavesAllAnswersMergedWithTheOldOnes() throws Exception {
        String audio = server.baseUrl() + "audio/s701";
        // s701 and s702 share token t1 and an audio URL, s703 has no score, and s799 matches no
        // row; together they cover a scored row, an empty answer and an answer kept from before.
        JSONArray answers = new JSONArray().put(answer("s701", "80", quality("t1", audio, "I get up at six.", 80)))
                .put(answer("s702", "80", quality("t1", audio, "Then I have breakfast.", 80)))
                .put(answer("s703", "", "")).put(answer("s799", "50", quality("t9", "", "Old piece.", 50)));
        // The text screen reads its record through IntentUtils rather than from an intent extra,
        // so it must be stored before the activity is built.
        IntentUtils.getInstance(app).putString(record(3, category(3).get("content").toString(), "pian", answers.toString()));
        XSTextPreviewActivity activity = Robolectric.buildActivity(XSTextPreviewActivity.class).setup().get();
        await(() -> list(activity).getChildCount() == 2);
        assertEquals(1, server.requests("/audio/s701.mp3").size()); // the missing recording is fetched
        assertEquals("80", ((TextView) row(activity, 0).findViewById(R.id.scoreTv)).getText().toString());

        row(activity, 0).findViewById(R.id.parentLl).performClick();
        record(activity, 0, R.id.recordRp);
        // Both seeded rows carry token t1, so the wait ends only once the stored s702 entry holds
        // a different token; s701's stored quality must then name the paragraph core type.
        await(() -> saved(3, "s702") != null && !"t1".equals(saved(3, "s702").getAsJsonObject("quality").get("tokenId").getAsString()));
        assertEquals("en.pred.score", saved(3, "s701").getAsJsonObject("quality").getAsJsonObject("params")
                .getAsJsonObject("request").get("coreType").getAsString());

        activity.findViewById(R.id.commitBt).performClick();
        // Submit finishes the screen and hands a PieceTaskEntity through IntentUtils. Its answers,
        // in order s701 s702 s703 s799, show that the old s799 is kept after the rows' own
        // answers.
        await(activity::isFinishing);
        JSONArray handed = new JSONArray(IntentUtils.getInstance(app).getEntity(PieceTaskEntity.class).answers);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < handed.length(); i++) ids.append(new JSONObject(handed.getString(i)).getString("content_id")).append(' ');
        assertEquals("s701 s702 s703 s799 ", ids.toString());
        assertTrue(saved(3, "s703") != null);
    }

    /** A words category (1) added to homework 7001, with the dictation's two words. */
    private JsonObject addWords() {
        // State 0 marks it unfinished. Appending it last means that, on the homework list, the
        // list shows four rows and tests tap index 3 to open it.
        JsonObject words = new JsonObject();
        words.addProperty("category", 1);
        words.addProperty("state", 0);
        words.add("content", category(4).get("content"));
        categories().add(words);
        return words;
    }

    @Test
    public void wordPracticeScoresAWordAsAWord() throws Exception {
        JsonObject words = addWords();
        AnswerRecord record = record(1, words.get("content").toString(), "1", "[]");
        WordPreviewActivity activity = Robolectric.buildActivity(WordPreviewActivity.class,
                new Intent(app, WordPreviewActivity.class).putExtra("task_detail.data", record)).setup().get();
        await(() -> list(activity).getChildCount() == 2);
        // No request path matches "/.mp3", since words with no saved answer have nothing to fetch.
        assertTrue(server.requests("/.mp3").isEmpty()); // unanswered rows have no recording to fetch
        assertEquals("banana", ((TextView) row(activity, 1).findViewById(R.id.wordTv)).getText().toString());
        row(activity, 1).findViewById(R.id.parentLl).performClick();
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.buttonLl).getVisibility());

        record(activity, 1, R.id.recordRp);
        await(() -> saved(1, "d702") != null);
        // The word row is scored with the word core type, unlike the sentence and paragraph types
        // above.
        assertEquals("en.word.score", saved(1, "d702").getAsJsonObject("quality").getAsJsonObject("params")
                .getAsJsonObject("request").get("coreType").getAsString());
        String score = saved(1, "d702").get("score").getAsString();
        await(() -> score.equals(((TextView) row(activity, 1).findViewById(R.id.scoreTv)).getText().toString()));
    }

    private ScoreMenuActivity menu(boolean completeAll) {
        // A bare host activity calls the real start method, and the intent it records is used to
        // build the menu, so the extras are exactly what start puts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Score 72 for category "2" of result 7001; completeAll decides whether the next button is
        // offered.
        ScoreMenuActivity.start(host, 72, "2", "7001", false, completeAll);
        return Robolectric.buildActivity(ScoreMenuActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void scoreMenuContinuesToTheNextCategoryOrGoesBackToTheList() throws Exception {
        ScoreMenuActivity activity = menu(false);
        assertEquals("72分", ((TextView) activity.findViewById(R.id.scoreTv)).getText().toString());
        activity.findViewById(R.id.nextBt).performClick();
        Intent list = started(InteractiveActivity.class.getName());
        assertEquals("7001", list.getStringExtra("task_detail.result_id"));
        // Next sends the continue value; with completeAll the next button is gone and back sends
        // the value ending in "_1" instead.
        assertEquals("xs_parcelable_role_play_cmd_continue_value", list.getStringExtra("xs_parcelable_role_play_cmd_continue"));
        assertTrue(activity.isFinishing());

        activity = menu(true);
        assertEquals(View.GONE, activity.findViewById(R.id.nextBt).getVisibility());
        activity.findViewById(R.id.backBt).performClick();
        assertEquals("xs_parcelable_role_play_cmd_continue_value_1",
                started(InteractiveActivity.class.getName()).getStringExtra("xs_parcelable_role_play_cmd_continue"));
    }

    /** Homework 7001's list over wifi: tapping a category row opens its screen, after its audio is fetched. */
    private Intent openFromList(int rows, int row, Class<?> screen) throws Exception {
        // A connected wifi network is set on the shadow manager before the list loads, so the tap
        // below opens the screen directly.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        InteractiveActivity activity = Robolectric.buildActivity(InteractiveActivity.class,
                new Intent(app, InteractiveActivity.class).putExtra("task_detail.result_id", "7001")).setup().get();
        // rows must match the categories in the store: three when seeded, four after addWords.
        await(() -> AppTests.list(activity, R.id.id_interactive_job_detail_rv).getChildCount() == rows);
        AppTests.list(activity, R.id.id_interactive_job_detail_rv).getChildAt(row).performClick();
        return started(screen.getName());
    }

    @Test
    public void wordsRowOpensSpeakingWhichSendsEachScoredWordAndRetriesARefusedOne() throws Exception {
        JsonObject words = addWords();
        Intent intent = openFromList(4, 3, SpeakActivity.class);
        for (String name : new String[]{"d701.mp3", "d702.mp3"}) {
            // Each cached word file is given a 1000 ms shadow media duration so the reference
            // playback completes when the looper is advanced.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtil.getInteractiveCachePath(name)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        SpeakActivity activity = Robolectric.buildActivity(SpeakActivity.class, intent).setup().get();
        TextView recordBt = activity.findViewById(R.id.recordBt);
        TextView index = activity.findViewById(R.id.numIndexTv);
        TextView score = activity.findViewById(R.id.scoreTv);
        View next = activity.findViewById(R.id.nextBt);
        String[] ids = {"d701", "d702"};
        for (int i = 0; i < 2; i++) {
            assertEquals((i + 1) + "/2", index.getText().toString());
            // Two simulated seconds cover the one-second reference audio; the button then reads
            // "停止" and is enabled once recording has begun.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the reference audio plays
            await(() -> "停止".equals(recordBt.getText().toString()) && recordBt.isEnabled()); // then the recording starts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Removing the words category just before recording stops makes the first word's
            // submit fail.
            if (i == 0) categories().remove(words); // the first score is refused
            recordBt.performClick();
            await(() -> score.getText().length() > 0 && next.isEnabled());
            if (i == 0) {
                assertTrue(((TextView) activity.findViewById(R.id.detailTv)).getText().toString().startsWith("ae"));
                // Next first resends the refused score, which fails again: the index stays at 1/2
                // and the failure toast shows. Only after the category is restored does Next move
                // on to 2/2.
                next.performClick(); // sent again, refused again
                await(next::isEnabled);
                assertEquals(app.getString(com.ixnevel.corelib.R.string.txt_core_request_failed), ShadowToast.getTextOfLatestToast());
                assertEquals("1/2", index.getText().toString());
                categories().add(words);
                next.performClick();
                await(() -> "2/2".equals(index.getText().toString()));
            } else {
                await(() -> saved(1, "d702") != null);
                next.performClick();
            }
        }
        // After the last word, word practice is started with taskType "1" and both answers. Each
        // sheet score matches the store, and the last shown score equals d702's.
        AnswerRecord record = started(WordPreviewActivity.class.getName()).getParcelableExtra("task_detail.data");
        assertEquals("1", record.taskType);
        JSONArray sheet = new JSONArray(record.answersJson);
        assertEquals(2, sheet.length());
        for (int i = 0; i < 2; i++) {
            assertEquals(saved(1, ids[i]).get("score").getAsString(), new JSONObject(sheet.getString(i)).getString("score"));
        }
        assertEquals(score.getText().toString(), saved(1, "d702").get("score").getAsString());
    }

    /** A phone the map lacks is shown and sent; a failed fetch of the recording says so; a word left unrecorded is sent. */
    @Test
    public void speakingShowsAnUnmappedPhoneReportsAFailedFetchAndSendsAnUnrecordedWord() throws Exception {
        addWords();
        Intent intent = openFromList(4, 3, SpeakActivity.class);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtil.getInteractiveCachePath("d701.mp3")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Deleting d702's cached file leaves the second word with no reference audio.
        new File(FileUtil.getInteractiveCachePath("d702.mp3")).delete(); // the second word's audio is gone
        SpeakActivity activity = Robolectric.buildActivity(SpeakActivity.class, intent).setup().get();
        Field presenter = XSBaseActivity.class.getDeclaredField("mCoreHandler");
        presenter.setAccessible(true);
        // The result's audio URL points at a server path that is not served, and its single word
        // carries a phone entry; it is fed to onResult directly, in place of an engine callback.
        JSONObject result = quality("t1", server.baseUrl() + "audio/gone", "apple", 80);
        result.getJSONObject("result").getJSONArray("details").getJSONObject(0)
                .put("phone", new JSONArray().put(new JSONObject().put("char", "ix").put("score", 80)));
        ((InteractiveSpeakPresenter) presenter.get(activity)).onResult(result); // as the engine reports it
        await(() -> saved(1, "d701") != null);
        assertEquals("80", ((TextView) activity.findViewById(R.id.scoreTv)).getText().toString());
        // With no local recording the button fetches the server copy; the failed fetch shows the
        // no-audio toast and restores the button's label.
        activity.findViewById(R.id.myBt).performClick(); // no recording here: its copy on the server is fetched
        await(() -> app.getString(R.string.txt_no_audio).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.txt_speak_mine), ((TextView) activity.findViewById(R.id.myBt)).getText().toString());
        View next = activity.findViewById(R.id.nextBt);
        // The first Next sends d701's score and moves to 2/2. The second is pressed with d702
        // never recorded and still finishes, saving d702 with score "0".
        next.performClick();
        await(() -> "2/2".equals(((TextView) activity.findViewById(R.id.numIndexTv)).getText().toString()) && next.isEnabled());
        next.performClick();
        started(WordPreviewActivity.class.getName());
        assertEquals("0", saved(1, "d702").get("score").getAsString());
    }

    @Test
    public void sentencesRowOpensTheListWhichKeepsSavedScoresAndRecordsOneSentenceAfterAnother() throws Exception {
        // w702 is added before the list opens; the category still reaches the screen as row 2 of
        // three.
        category(2).getAsJsonObject("content").getAsJsonArray("content").add(new JsonParser().parse(
                "{\"id\":\"w702\",\"astring\":\"I am fine.\",\"soundEngUrl\":\"audio/w702.mp3\"}"));
        SentenceListActivity activity = Robolectric.buildActivity(SentenceListActivity.class,
                openFromList(3, 2, SentenceListActivity.class)).setup().get();
        // Loading itself sends a submit request, shown by the stored w701 score of "72" and by the
        // request counted here.
        await(() -> list(activity).getChildCount() == 2 && !server.requests("/task/submitWorkByXTBC").isEmpty());
        assertEquals("How are you?", ((TextView) row(activity, 0).findViewById(R.id.contentTv)).getText().toString());
        assertEquals("72", saved(2, "w701").get("score").getAsString()); // loading sent the saved answer back
        String[] ids = {"w701", "w702"};
        for (int i = 0; i < 2; i++) {
            String id = ids[i];
            row(activity, i).findViewById(R.id.parentLl).performClick();
            record(activity, i, R.id.recordBt);
            await(() -> saved(2, id) != null && saved(2, id).get("quality").isJsonObject());
            String score = saved(2, id).get("score").getAsString();
            // r copies i because the lambda below may only capture an effectively final variable.
            int r = i;
            await(() -> score.equals(((TextView) row(activity, r).findViewById(R.id.scoreTv)).getText().toString()));
        }

        activity.findViewById(R.id.commitBt).performClick();
        Intent menu = started(ScoreMenuActivity.class.getName());
        // The menu's score is the category score the server computed, not a row score, and the
        // category id is "2".
        assertEquals(category(2).get("score").getAsInt(), menu.getIntExtra("task_detail.score", -1));
        assertEquals("2", menu.getStringExtra("task_detail.category_id"));
    }

    /** A question the list does not hold is still open on the server: submit sends the answers and ends quietly. */
    @Test
    public void sentenceListSubmitWithAQuestionStillOpenEndsWithoutFailure() throws Exception {
        SentenceListActivity activity = Robolectric.buildActivity(SentenceListActivity.class,
                openFromList(3, 2, SentenceListActivity.class)).setup().get();
        // The list loads with only w701. The extra open question is added to the store afterwards,
        // so the server knows of it while the screen does not.
        await(() -> list(activity).getChildCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        category(2).getAsJsonObject("content").getAsJsonArray("content").add(new JsonParser().parse("{\"id\":\"w702\"}"));
        activity.findViewById(R.id.commitBt).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // One submit came from loading and one from the commit; no toast means the open question
        // did not count as a failure.
        assertEquals(2, server.requests("/task/submitWorkByXTBC").size());
    }

    /** Sentence and text rows band at 60/85 (60 is grade 2), word rows at 61/86 (60 is grade 1). */
    @Test
    public void scoreColourBandsOfEachRowKind() throws Exception {
        // Three items, b0 to b2, all with text "one", at scores 60, 85 and 86; each screen gets
        // the same answers in its own content shape.
        String[] scores = {"60", "85", "86"};
        StringBuilder words = new StringBuilder(), pieces = new StringBuilder();
        JSONArray answers = new JSONArray();
        for (int i = 0; i < 3; i++) {
            words.append(i > 0 ? "," : "").append("{\"id\":\"b").append(i).append("\",\"astring\":\"one\"}");
            pieces.append(i > 0 ? "," : "").append("{\"sentence\":[{\"id\":\"b").append(i).append("\",\"text\":\"one\"}]}");
            answers.put(answer("b" + i, scores[i], quality("t" + i, "", "one", Integer.parseInt(scores[i]))));
        }
        String wordContent = "{\"content\":[" + words + "]}";
        // The text screen's content nests sentences inside "duan" entries, unlike the flat
        // "content" list of the other two. Its record must be stored before the array below builds
        // that screen.
        IntentUtils.getInstance(app).putString(record(3, "{\"content\":[{\"duan\":[" + pieces + "]}]}", "pian", answers.toString()));
        Activity[] screens = {
                sentencePreview(record(2, wordContent, "2", answers.toString())),
                Robolectric.buildActivity(XSTextPreviewActivity.class).setup().get(),
                Robolectric.buildActivity(WordPreviewActivity.class, new Intent(app, WordPreviewActivity.class)
                        .putExtra("task_detail.data", record(1, wordContent, "1", answers.toString()))).setup().get()};
        // Rows give indexes into colours, whose index 0 is unused. For example, 85 is grade 3 on a
        // sentence row, since it reaches 85, but grade 2 on a word row, where grade 3 starts at
        // 86.
        int[][] bands = {{2, 3, 3}, {2, 3, 3}, {1, 2, 3}};
        int[] colours = {0, R.color.color_answer_grade_1, R.color.color_answer_grade_2, R.color.color_answer_grade_3};
        for (int s = 0; s < 3; s++) {
            Activity screen = screens[s];
            await(() -> list(screen).getChildCount() == 3);
            for (int i = 0; i < 3; i++) {
                TextView score = row(screen, i).findViewById(R.id.scoreTv);
                assertEquals(scores[i], score.getText().toString());
                // The message "screen:row" identifies which screen and row had the wrong colour.
                assertEquals(s + ":" + i, app.getResources().getColor(colours[bands[s][i]]), score.getCurrentTextColor());
            }
        }
    }
}
