/*
 * Feeds scoring and submission tasks into EvalHelper's evaluation queue and checks what reaches
 * the shared test server at /mockexam/startTestTask. setUp resets the server, takes the helper
 * instance and installs a listener that records each queue size and opens a latch on completion.
 * Tests then add tasks, wait on that latch or on the recorded requests, and read the submitted
 * parameters. The access token set in AppConfig decides whether the server accepts a submission,
 * and tearDown destroys the helper so no task runs on into the next test.
 */
package com.ixnevel.corelib.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnerex.common.config.PathConfig;
import com.galnerex.core.config.AppConfig;
import com.galnerex.stub.StubServer;
import com.galnerex.wise.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The evaluation queue scores a recording, then submits the answers with the result's ids, one task at a time. */
@RunWith(RobolectricTestRunner.class)
public class EvalHelperTest {

    private static final String SUBMIT = "/mockexam/startTestTask";
    /**
     * Queue sizes in the order they are reported. The list is copy-on-write because callbacks
     * write to it while the test thread reads it.
     */
    private final List<Integer> sizes = new CopyOnWriteArrayList<>();
    /**
     * Opened by onComplete. It stays at 1 if the queue never completes, as in the refusal test.
     */
    private final CountDownLatch completed = new CountDownLatch(1);
    private StubServer server;
    private EvalHelper helper;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        server.reset();
        helper = EvalHelper.instance();
        helper.setOnQueueComplete(new EvalHelper.OnQueueComplete() {
            public void onQueueSizeChange(int size) {
                sizes.add(size);
            }

            public void onComplete() {
                completed.countDown();
            }
        });
        Thread.sleep(500);   // the engine gets ready off the main thread, as the exam gives it time to
    }

    @After
    public void tearDown() {
        helper.destroy();
    }

    @Test
    public void scoringThenSubmissionReachTheServerInOrder() throws Exception {
        AppConfig.instance().setAccessToken("token-1001");
        File audio = new File(PathConfig.getRecordDir(), "answer.pcm");
        Files.write(audio.toPath(), new byte[64000]);   // 2 s of 16 kHz 16-bit audio
        JSONObject request = new JSONObject().put("coreType", "en.pred.score").put("refText", "I like reading.");
        // A scoring task: the recording is scored first, then its answers are submitted with the
        // ids of the result.
        helper.addEvalRunnable(EvalHelper.EvalParamsEntity.create(request, audio.getPath(),
                answer("500301", ""), "120", "0", "5001", "R5001"));
        // A submit-only task with no audio, marked as the last question so the queue completes
        // after it.
        EvalHelper.EvalParamsEntity last = EvalHelper.EvalParamsEntity.createSubmitTask(answer("500101", "B"),
                "300", "1", "5001", "R5001", "", "", "");
        last.setLastQuestion(true);
        helper.addEvalRunnable(last);

        assertTrue(completed.await(10, TimeUnit.SECONDS));
        List<StubServer.Request> sent = server.requests(SUBMIT);
        assertEquals(2, sent.size());
        // The first submission carries the request and record ids from the scoring. The second had
        // no recording, so its record_id is empty.
        assertEquals("500301", sent.get(0).param("answers[0][problem_id]"));
        assertFalse(sent.get(0).param("request_id").isEmpty());
        assertFalse(sent.get(0).param("record_id").isEmpty());
        assertEquals("500101", sent.get(1).param("answers[0][problem_id]"));
        assertEquals("", sent.get(1).param("record_id"));
        // The sizes trace the queue: 1 and 2 as the tasks are added, 1 once the first is done and
        // 0 after the last.
        assertEquals(Arrays.asList(1, 2, 1, 0), sizes);
    }

    @Test
    public void aRefusedSubmissionIsRetriedUntilDestroy() throws Exception {
        // The server refuses this token, so the submission keeps failing and is sent again.
        AppConfig.instance().setAccessToken("token-expired");
        helper.addEvalRunnable(EvalHelper.EvalParamsEntity.createSubmitTask(answer("500101", "B"),
                "300", "1", "5001", "R5001", "", "", ""));
        long deadline = System.currentTimeMillis() + 5000;
        // Waits for at least three attempts, and fails after 5 s.
        while (server.requests(SUBMIT).size() < 3) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        helper.destroy();
        // The short wait lets a request already in flight land. The count must then stay the same
        // over the next 500 ms, the task stays queued, and completion is not signalled.
        Thread.sleep(300);
        int sent = server.requests(SUBMIT).size();
        Thread.sleep(500);
        assertEquals(sent, server.requests(SUBMIT).size());
        assertEquals(1, helper.getEvalQueueSize());
        assertEquals(1, completed.getCount());
    }

    /**
     * Builds one answer in the form-field layout of the submit request. LinkedHashMap keeps the
     * fields in the order they were put.
     */
    private static Map<String, String> answer(String problemId, String result) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("answers[0][problem_id]", problemId);
        answer.put("answers[0][result]", result);
        return answer;
    }

    @Test
    public void aFailedScoringStillSubmitsTheAnswers() throws Exception {
        AppConfig.instance().setAccessToken("token-1001");
        File audio = new File(PathConfig.getRecordDir(), "silent.pcm");
        Files.write(audio.toPath(), new byte[0]);   // the recorder delivered no sound
        JSONObject request = new JSONObject().put("coreType", "en.pred.score").put("refText", "I like reading.");
        EvalHelper.EvalParamsEntity task = EvalHelper.EvalParamsEntity.create(request, audio.getPath(),
                answer("500301", ""), "120", "1", "5001", "R5001");
        // As the last question, this task must still submit its answers and complete the queue
        // even though scoring the empty file fails.
        task.setLastQuestion(true);
        helper.addEvalRunnable(task);
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        assertEquals("500301", server.requests(SUBMIT).get(0).param("answers[0][problem_id]"));
    }

    @Test
    public void aTextTaskIsScored() throws Exception {
        helper.setOnQueueComplete(null);   // scoring only: nothing is submitted
        CountDownLatch scored = new CountDownLatch(1);
        // The queue listener gets the remaining count after a task; the latch needs only the first
        // call.
        helper.setQueueListener(rest -> scored.countDown());
        File audio = new File(PathConfig.getRecordDir(), "answer.pcm");
        Files.write(audio.toPath(), new byte[64000]);
        // This factory takes only the reference text, the core type and the audio path, with no
        // answers or ids to submit.
        helper.addEvalRunnable(EvalHelper.EvalParamsEntity.create("I like reading.", "en.pred.score", audio.getPath()));
        assertTrue(scored.await(5, TimeUnit.SECONDS));
        assertEquals(0, helper.getEvalQueueSize());
    }

    @Test
    public void aSubmissionWithoutAnswersIsSent() throws Exception {
        AppConfig.instance().setAccessToken("token-1001");
        // With null answers the submission is still sent and carries the task id.
        EvalHelper.EvalParamsEntity last = EvalHelper.EvalParamsEntity.createSubmitTask(null, "300", "1", "5001",
                "R5001", "", "", "");
        last.setLastQuestion(true);
        helper.addEvalRunnable(last);
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        assertEquals("5001", server.requests(SUBMIT).get(0).param("task_id"));
    }
}
