package com.ixnevel.corelib.core.evaluation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.engine.EvalResult;
import com.galnerex.common.config.PathConfig;
import com.ixnevel.corelib.utils.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** J25: a recording evaluated through the speech SDK, its result taken for the live token only; the retry and the failure. */
@RunWith(RobolectricTestRunner.class)
public class XSSoundEngineHelperTest {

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

            public void onRecordingBuffer(byte[] bytes, int i) {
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
        while (!helper.startRecord(text, "en.sent.score", PathConfig.getRecordDir())) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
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
        assertEquals(helper.getTokenId(), result.getString("tokenId"));
        assertTrue(FileUtil.isExisted(FileUtil.getRecordPath(helper.getTokenId())));

        helper.onResult(result);                      // the same token again: no longer awaited
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));   // the no-result timer was stopped
        assertTrue(results.isEmpty());
        assertTrue(ends.isEmpty());
    }

    @Test
    public void aFailureIsRetriedOnceThenTheFailureDialogFollows() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        record("");                                   // nothing the scorer can score: it fails each time
        EvalResult end = ends.poll(5, TimeUnit.SECONDS);
        assertTrue(end.getCode() != 0);
        assertTrue(helper.isReEvalOverLimit());
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(results.isEmpty());
        assertTrue(ends.isEmpty());
    }
}
