/*
 * Runs the exam screens against the shared StubServer. AnswerHomeActivity loads paper P5001 and
 * starts TestPaperV1Activity. The exam posts one request per question to startTestTask and ends
 * with a dialog, and SchoolReportActivity shows the score the server works out from stored
 * submissions. Each test resets the server, logs in as user 1001, and makes a plain launcher
 * activity. Robolectric only records started intents, so each one is read back with
 * AppTests.nextIntent and built by hand. The local await moves the main looper's clock forward in
 * 50 ms steps so the exam's timers run, while find and dialog locate views by type and dialogs by
 * title.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaperv1;

import static com.galnerex.wise.AppTests.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galnerex.core.config.AppConfig;
import com.galnerex.core.data.UserInfoStore;
import com.galnerex.stub.StubServer;
import com.galnerex.wise.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.v0.choice.ChoiceEntity;
import com.ixnevel.mockexam.entity.v0.choice.ChoiceItemEntity;
import com.ixnevel.mockexam.entity.v0.testpager.PublishEntity;
import com.ixnevel.mockexam.ui.mockexam.AnswerHomeActivity;
import com.ixnevel.mockexam.ui.mockexam.SchoolReportActivity;
import com.ixnevel.mockexam.ui.mockexam.records.MockExamRecordsActivity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeEmptyEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeQuestionEditEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeQuestionParagraphEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeQuestionSelectEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaperv1.delegates.SSTypeTitleEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The answer home, the exam, the report, and the answer map the exam sends. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    private StubServer server;
    /**
     * Serves only as the context for starting screens, so their intents can be collected with
     * nextIntent.
     */
    private Activity launcher;

    @Before
    public void setUp() {
        server = TestServer.get();
        server.reset();
        AppConfig.getInstance().setAccessToken("token-1001");
        UserInfoStore.getInstance().setUserId("1001");
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Idles the main looper with its clock running until the condition holds. */
    private static void await(long millis, Callable<Boolean> condition) throws Exception {
        // Real time bounds the wait. Each round moves the looper clock 50 ms and sleeps 20 ms so
        // background work can progress. A 5000 ms wait is at most 250 rounds, up to 12.5 s of
        // looper time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
        }
        // One last check after the deadline, so a condition that turned true during the final
        // sleep still passes. Otherwise the test fails with timed out.
        assertTrue("timed out", condition.call());
    }

    /**
     * Depth-first and pre-order: the root first, then each child in turn, so the first match found
     * in tree order wins. Returns null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static Dialog dialog(String title) {
        // isShowing skips dialogs no longer on screen. The title only has to start with the given
        // text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(com.ixnevel.corelib.R.id.ui_dialog_title);
            if (d.isShowing() && t != null && t.getText().toString().startsWith(title)) return d;
        }
        return null;
    }

    /** The answer home of paper P5001 loads it and starts the exam with it. */
    private Intent examIntent() throws Exception {
        // This only records an intent. Building it as AnswerHomeActivity makes that screen load
        // the paper and start the exam, which gives a second intent.
        AnswerHomeActivity.startActivity(launcher, "P5001");
        AnswerHomeActivity home = Robolectric.buildActivity(AnswerHomeActivity.class, nextIntent()).setup().get();
        Intent[] exam = new Intent[1];
        // The array lets the lambda hand back the intent it read.
        await(5000, () -> (exam[0] = nextIntent()) != null);
        assertTrue(((TextView) home.findViewById(R.id.id_answer_home_name)).getText().toString().startsWith("九年级英语听说模拟卷（一）"));
        return exam[0];
    }

    @Test
    public void answerHomeStartsTheExamWithTheLoadedPaper() throws Exception {
        Intent exam = examIntent();
        assertEquals(TestPaperV1Activity.class.getName(), exam.getComponent().getClassName());
        // The paper travels as a Parcelable extra under this exact key.
        PublishEntity paper = exam.getParcelableExtra("com.example.moldiest.ui.mocker.publish.publish");
        assertEquals("5001", paper.taskId);
        assertEquals(3, paper.papers.size());
        // The store's audio file name is expected as a full URL under the server's base by the
        // time the exam starts.
        assertEquals(server.baseUrl() + "mockexam/audio?name=5001_q1.mp3", paper.papers.get(0).questions.get(0).audio);
    }

    @Test
    public void shortPaperRunsToTheCompletionDialogAndItsAnswersReachTheServer() throws Exception {
        // Setting waitTime and answerTime to 1 on every question of the first paper's parts keeps
        // the run short.
        for (JsonElement part : server.store.getAsJsonArray("mockPapers").get(0).getAsJsonObject().getAsJsonArray("papers")) {
            for (JsonElement q : part.getAsJsonObject().getAsJsonArray("questions")) {
                q.getAsJsonObject().addProperty("waitTime", 1);
                q.getAsJsonObject().addProperty("answerTime", 1);
            }
        }
        // every audio lasts a minute, so the exam moves on only through the skip button
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        TestPaperV1Activity exam = Robolectric.buildActivity(TestPaperV1Activity.class, examIntent()).setup().get();
        View list = exam.findViewById(R.id.id_mock_exam_test_rv);
        TextView skip = exam.findViewById(R.id.tap_title_jump_audio);
        // Each round answers whatever is on screen: the second option of an unchecked choice, and
        // Friday in an empty enabled blank. It also clicks skip while it shows its skip label. The
        // third answer is expected empty.
        await(30000, () -> {
            RadioGroup choice = find(list, RadioGroup.class);
            if (choice != null && choice.getCheckedRadioButtonId() == -1) choice.getChildAt(1).performClick();
            EditText blank = find(list, EditText.class);
            if (blank != null && blank.isEnabled() && blank.length() == 0) blank.setText("Friday");
            if (skip.getVisibility() == View.VISIBLE && skip.getText().toString().equals("跳过音频")) skip.performClick();
            return dialog("提交成功") != null;
        });
        List<StubServer.Request> sent = server.requests("/mockexam/startTestTask");
        // There is one request per question. The second carries an empty record_id and the third a
        // non-empty one with task_id 5001, and only the third is marked complete 1.
        assertEquals(3, sent.size());
        assertEquals(Arrays.asList("500101=B", "500201=Friday", "500301="), Arrays.asList(
                answer(sent.get(0)), answer(sent.get(1)), answer(sent.get(2))));
        assertEquals(Arrays.asList("0", "0", "1"), Arrays.asList(sent.get(0).param("complete"),
                sent.get(1).param("complete"), sent.get(2).param("complete")));
        assertEquals("", sent.get(1).param("record_id"));
        assertFalse(sent.get(2).param("record_id").isEmpty());
        assertEquals("5001", sent.get(2).param("task_id"));

        // Confirming the dialog must finish the exam and open the records screen.
        dialog("提交成功").findViewById(com.ixnevel.corelib.R.id.ui_dialog_positive).performClick();
        assertTrue(exam.isFinishing());
        assertEquals(MockExamRecordsActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    private static String answer(StubServer.Request r) {
        // Only the first answer pair is read, since each request here carries one question's
        // answer.
        return r.param("answers[0][problem_id]") + "=" + r.param("answers[0][result]");
    }

    @Test
    public void reportShowsTheScoreWorkedOutFromTheSubmittedAnswers() throws Exception {
        JsonObject paper = server.store.getAsJsonArray("mockPapers").get(0).getAsJsonObject();
        paper.addProperty("submittedAt", System.currentTimeMillis() - 10000);
        JsonArray submissions = new JsonArray();
        // Three submissions in the form the exam sends: B for 500101, monday for 500201, and an
        // empty answer for 500301 that carries record id rec-1. The expected 8 of 10 is the
        // server's mark for these answers.
        String[][] sent = {{"500101", "B", ""}, {"500201", "monday", ""}, {"500301", "", "rec-1"}};
        for (String[] s : sent) {
            JsonObject answers = new JsonObject();
            answers.addProperty("answers[0][problem_id]", s[0]);
            answers.addProperty("answers[0][result]", s[1]);
            JsonObject submission = new JsonObject();
            submission.addProperty("taskId", "5001");
            submission.addProperty("recordId", s[2]);
            submission.add("answers", answers);
            submissions.add(submission);
        }
        server.store.add("testSubmissions", submissions);
        SchoolReportActivity.startActivity(launcher, "5001");
        SchoolReportActivity report = Robolectric.buildActivity(SchoolReportActivity.class, nextIntent()).setup().get();
        TextView score = report.findViewById(R.id.id_report_score);
        await(5000, () -> score.getText().toString().equals("得分 8 / 满分 10"));
    }

    private TestPaperV1Activity start(PublishEntity paper) {
        // Builds the exam from a hand-made PublishEntity, which skips the answer home and the
        // paper load.
        Intent intent = new Intent(launcher, TestPaperV1Activity.class).putExtra("com.example.moldiest.ui.mocker.publish.publish", paper);
        return Robolectric.buildActivity(TestPaperV1Activity.class, intent).setup().get();
    }

    @Test
    public void failedAudioDownloadShowsTheFailureDialogAndRetryStartsAgain() throws Exception {
        PublishEntity paper = new PublishEntity();
        paper.papers = new ArrayList<>(Arrays.asList(new PublishEntity.Paper()));
        // The tips audio is requested from a server path expected to fail, so the download fails
        // before any question.
        paper.papers.get(0).tipsAudio = server.baseUrl() + "mockexam/missing.mp3";
        paper.papers.get(0).questions = new ArrayList<>();
        start(paper);
        await(5000, () -> dialog("网络不稳定，请切换网络再试") != null);
        // Confirming the dialog retries. The second download fails too and brings a dialog with
        // another title, so the file is requested exactly twice.
        dialog("网络不稳定，请切换网络再试").findViewById(com.ixnevel.corelib.R.id.ui_dialog_positive).performClick();
        await(5000, () -> dialog("网络不稳定，请稍后再试") != null);
        assertEquals(2, server.requests("/mockexam/missing.mp3").size());
    }

    @Test
    public void answerMapTakesChoiceEditAndParagraphRowsOfTheInclusiveRange() throws Exception {
        // An empty paper list leaves the activity with nothing to play, so drawOnePaperOnView can
        // be given rows by hand.
        PublishEntity empty = new PublishEntity();
        empty.papers = new ArrayList<>();
        TestPaperV1Activity exam = start(empty);

        SSTypeQuestionSelectEntity choice = new SSTypeQuestionSelectEntity();
        choice.choiceEntity = new ChoiceEntity();
        choice.choiceEntity.id = "q1";
        choice.choiceEntity.choiceItems = new ArrayList<>();
        // B and C are selected and A is not. The answer map expects B, the first selected item.
        for (String a : new String[]{"A", "B", "C"}) {
            ChoiceItemEntity item = new ChoiceItemEntity();
            item.answer = a;
            item.isSelect = !a.equals("A");
            choice.choiceEntity.choiceItems.add(item);
        }
        SSTypeQuestionEditEntity edit = new SSTypeQuestionEditEntity();
        edit.id = "7";
        edit.answer = "cat";
        // A paragraph row wrapped in an SSTypeEmptyEntity's tag is still expected to count as a
        // question, with an empty result.
        SSTypeEmptyEntity wrapped = new SSTypeEmptyEntity();
        wrapped.tag = new SSTypeQuestionParagraphEntity();
        ((SSTypeQuestionParagraphEntity) wrapped.tag).problemId = "q3";
        SSTypeQuestionParagraphEntity paragraph = new SSTypeQuestionParagraphEntity();
        paragraph.problemId = "q4";
        exam.drawOnePaperOnView(new ArrayList<>(Arrays.asList(new SSTypeTitleEntity("Part"), choice, edit, wrapped, paragraph)));
        shadowOf(Looper.getMainLooper()).idle();

        // Rows sit at positions 0 to 4. The range (0, 3) is inclusive, and the title at 0 adds
        // nothing, so choice, edit and the wrapped paragraph become answers 0 to 2. (4, 4) gives
        // only the plain paragraph, numbered from 0 again.
        assertEquals("{answers[0][problem_id]=q1, answers[0][result]=B, answers[1][problem_id]=7, answers[1][result]=cat, "
                + "answers[2][problem_id]=q3, answers[2][result]=}", exam.getAnswerOfQuestion(0, 3).toString());
        assertEquals("{answers[0][problem_id]=q4, answers[0][result]=}", exam.getAnswerOfQuestion(4, 4).toString());
        // disableEdit(3, 4) leaves the edit row at position 2 enabled. disableEdit(1, 2) covers it
        // and clears enable.
        exam.disableEdit(3, 4);
        assertTrue(edit.enable);
        exam.disableEdit(1, 2);
        assertFalse(edit.enable);
    }
}
