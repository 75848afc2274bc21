/*
 * Runs the speech evaluation helper under Robolectric: a sentence is recorded and scored, and the
 * callback queues show what the helper delivered. The anonymous callback puts onResult and onEnd
 * values on two blocking queues, which the tests poll with a timeout because results arrive from
 * other threads; the other callbacks are ignored. The engine gets ready off the main thread, so
 * recording and local-audio evaluation are retried until the helper accepts them, and the main
 * looper is advanced by hand to run timers and dialogs. tearDown releases the engine after each
 * test.
 */
package com.ixnevel.corelib.core.evaluation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.engine.EvalResult;
import com.galnerex.common.config.PathConfig;
import com.galnerex.wise.TestServer;
import com.ixnevel.corelib.utils.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A recording evaluated through the speech SDK, its result taken for the live token only; the retry and the failure. */
@RunWith(RobolectricTestRunner.class)
public class XSSoundEngineHelperTest {

    /**
     * These are blocking queues so a test can wait for a callback from another thread, and
     * afterwards check that nothing more arrived.
     */
    private final BlockingQueue<JSONObject> results = new LinkedBlockingQueue<>();
    private final BlockingQueue<EvalResult> ends = new LinkedBlockingQueue<>();
    private XSSoundEngineHelper helper;

    @Before
    public void setUp() throws Exception {
        helper = XSSoundEngineHelper.newInstance();
        helper.setSoundCallBack(new XSSoundEngineHelper.XSSoundCallBack() {
            public void onResult(JSONObject msg) {
                results.add(msg);
            }

            public void onEnd(EvalResult result) {
                ends.add(result);
            }

            public void onError(int errno, String msg) {
            }

            public void onUpdateVolume(int volume) {
            }

            public void onRecordingBuffer(byte[] buffer, int size) {
            }

            public void onRecordStop() {
            }

            public void onStartRecord() {
            }
        });
    }

    /** Starts recording the text once the engine is ready (it gets ready off the main thread); the user speaks 3 s. */
    private void record(String text) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        // startRecord returns false until the engine is ready. The loop polls every 10 ms and
        // fails the test after 5 s.
        while (!helper.startRecord(text, "en.sent.score", PathConfig.getRecordDir())) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        // Advancing the main looper by 3 s plays the user speaking before recording is stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        helper.stopRecord();
    }

    @After
    public void tearDown() {
        helper.deleteEngine();
    }

    @Test
    public void recordingIsScoredForTheLiveTokenOnly() throws Exception {
        record("Good morning, Miss Li.");
        JSONObject result = results.poll(5, TimeUnit.SECONDS);
        // The result must carry the helper's current token id, and the recording must exist at the
        // path for that token.
        assertEquals(helper.getTokenId(), result.getString("tokenId"));
        assertTrue(FileUtil.isExisted(FileUtil.getRecordPath(helper.getTokenId())));

        helper.onResult(result);                      // the same token again: no longer awaited
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));   // the no-result timer was stopped
        assertTrue(results.isEmpty());
        assertTrue(ends.isEmpty());
    }

    @Test
    public void aFailureIsRetriedOnceThenTheFailureDialogFollows() throws Exception {
        // A resumed activity exists while the failure dialog is shown.
        Robolectric.buildActivity(Activity.class).setup();
        record("");                                   // nothing the scorer can score: it fails each time
        // onEnd reports a nonzero code only after the retry has also failed, and the helper then
        // reports that the re-evaluation limit is reached.
        EvalResult end = ends.poll(5, TimeUnit.SECONDS);
        assertTrue(end.getCode() != 0);
        assertTrue(helper.isReEvalOverLimit());
        // Idling runs the posted dialog. The empty queues show that exactly one end was delivered
        // and no result.
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(results.isEmpty());
        assertTrue(ends.isEmpty());
    }

    @Test
    public void theUnlimitedRetryKeepsTheMainThreadFree() throws Exception {
        TestServer.get();                             // the evaluation host answers
        // With the unlimited limit every failure is retried. createTimer sets up the no-result
        // timer that the looper advance below must not wait on.
        helper.setEvalLimitNum(XSSoundEngineHelper.EVAL_LIMIT_INFINITE);
        helper.createTimer();
        // Counts the tries that enter EVAL_TAPE_WAIT_RESULT, the wait for a result; four tries are
        // awaited.
        CountDownLatch tries = new CountDownLatch(4);
        helper.setEvalTaskListener(status -> {
            if (status == XSSoundEngineHelper.EvalTaskListener.EVAL_TAPE_WAIT_RESULT) {
                tries.countDown();
            }
        });
        File audio = new File(PathConfig.getRecordDir(), "answer.pcm");
        // 64000 zero bytes written to the record directory, evaluated from disk instead of a live
        // recording.
        Files.write(audio.toPath(), new byte[64000]);
        while (!helper.startEvalWithLocalAudio(new JSONObject().put("coreType", "en.sent.score").put("refText", ""), audio.getPath())) {
            Thread.sleep(10);                         // the engine gets ready off the main thread
        }
        assertTrue(tries.await(5, TimeUnit.SECONDS)); // failed three times, retries now back off
        Thread.sleep(100);                            // the fourth try has started its no-result timer
        // Advancing the main looper by 11 s of fake time must take under 2 s of real time, which
        // shows the retries' back-off does not block the main thread.
        long start = System.currentTimeMillis();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));   // the timer ends before its result
        assertTrue(System.currentTimeMillis() - start < 2000);
    }
}
