/*
 * Stand-in for the vendor's speech-evaluation SDK (com.xs): a recorder device plus a cloud scorer, neither of
 * which can be had here. The recorder records silence for as long as a recording runs on the device clock
 * (SystemClock), hands it over in 100 ms buffers as it records and writes it as a WAV file (16 kHz, mono, 16 bit)
 * named after the evaluation's token in the wav directory. The scorer scores each word of the request's reference
 * text by how much of the time that word needs the recording covers. Callbacks come on the engine's own thread,
 * after the cloud's round trip.
 */
package com.xs;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;

import com.engine.EvalResult;
import com.engine.ServerType;
import com.xs.impl.OnEndCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingEngine extends BaseSingEngine {
    /** The scorer's error for audio that holds no sound data. */
    private static final int ERROR_NO_AUDIO = 42003;
    /** The scorer's error for a request whose reference text holds no word. */
    private static final int ERROR_NO_TEXT = 42002;
    private static final int BYTES_PER_SECOND = 16000 * 2;
    private static final long ROUND_TRIP_MS = 300;
    /** The recorder hands over its PCM in buffers of this length. */
    private static final long BUFFER_MS = 100;
    /** The phone of each letter a..z. */
    private static final String[] PHONES = {"ae", "b", "k", "d", "eh", "f", "g", "hh", "ih", "jh", "k", "l", "m",
            "n", "ao", "p", "k", "r", "s", "t", "ah", "v", "w", "k", "y", "z"};

    private final ExecutorService cloud = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SingEngine");
        thread.setDaemon(true);
        return thread;
    });
    private ResultListener listener;
    private OnEndCallback onEndCallback;
    private EvalReturnTokenIdCallback tokenIdCallback;
    private String serverApi = "";
    private JSONObject startCfg = new JSONObject();
    private String connectId;
    private String wavDir;
    private String wavPath;
    private String recordingToken;
    private long recordStart;
    /** Raised by a cancel: evaluations started before it end without callbacks. */
    private int generation;
    private boolean deleted;
    private MediaPlayer player;

    private SingEngine() {
    }

    public static SingEngine newInstance(Context context) {
        return new SingEngine();
    }

    /** Only the cloud scorer is stood in. */
    public void setServerType(ServerType type) {
    }

    /** No voice-activity detection: a recording runs until stop(). */
    public void setOpenVad(boolean open, String resPath) {
    }

    /** The recorder makes no sound anyway. */
    public void setRecordMute(boolean mute) {
    }

    /** The scorer answers after one round trip, well inside any timeout. */
    public void setServerTimeout(int seconds) {
    }

    public void setServerAPI(String serverApi) {
        this.serverApi = serverApi;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setOnEndCallback(OnEndCallback onEndCallback) {
        this.onEndCallback = onEndCallback;
    }

    public void setEvalReturnTokenIdCallback(EvalReturnTokenIdCallback tokenIdCallback) {
        this.tokenIdCallback = tokenIdCallback;
    }

    public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
        return new JSONObject().put("appKey", appKey).put("secretKey", secretKey);
    }

    public void setNewCfg(JSONObject cfg) {
    }

    /** Opens the connection to the scorer; onReady follows. */
    public void createEngine() {
        connectId = newId();
        deliver(generation, () -> listener.onReady());
    }

    public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
        return new JSONObject().put("app", new JSONObject().put("userId", userId)).put("request", request);
    }

    public void setStartCfg(JSONObject startCfg) {
        this.startCfg = startCfg;
    }

    public static String getWavDefaultPath(Context context) {
        return new File(context.getFilesDir(), "record").getAbsolutePath();
    }

    /** The directory of the recordings; each is named after its token. */
    public void setWavPath(String dir) {
        wavDir = dir;
    }

    /** The file of the last recording. */
    public String getWavPath() {
        return wavPath;
    }

    /** Starts a live recording: its token is given at once, onBegin follows. */
    public void start() {
        String token = newId();
        synchronized (this) {
            recordingToken = token;
            wavPath = new File(wavDir, token + ".wav").getAbsolutePath();
            recordStart = SystemClock.elapsedRealtime();
        }
        tokenIdCallback.onGetEvalTokenId(token);
        deliver(generation, () -> listener.onBegin());
        Thread recorder = new Thread(() -> handOverBuffers(token), "SingEngine-recorder");
        recorder.setDaemon(true);
        recorder.start();
    }

    /** While the recording runs, hands over each 100 ms of it (silence) as the device clock passes. */
    private void handOverBuffers(String token) {
        long sent = 0;
        while (true) {
            long millis;
            int gen;
            synchronized (this) {
                if (deleted || !token.equals(recordingToken)) {
                    return;
                }
                millis = SystemClock.elapsedRealtime() - recordStart;
                gen = generation;
            }
            for (; sent + BUFFER_MS <= millis; sent += BUFFER_MS) {
                byte[] pcm = new byte[(int) (BUFFER_MS * BYTES_PER_SECOND / 1000)];
                deliver(gen, () -> listener.onRecordingBuffer(pcm, pcm.length));
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Ends the live recording, writes it and has it scored. */
    public void stop() {
        String token;
        long millis;
        synchronized (this) {
            token = recordingToken;
            recordingToken = null;
            millis = SystemClock.elapsedRealtime() - recordStart;
        }
        if (token == null) {
            return;
        }
        writeSilence(wavPath, millis * BYTES_PER_SECOND / 1000);
        deliver(generation, () -> listener.onRecordStop());
        evaluate(token, wavPath);
    }

    /** Scores an existing recording (WAV or raw PCM) under a new token, returned at once. */
    public String startWithPCMV1(String path) {
        String token = newId();
        evaluate(token, path);
        return token;
    }

    /** Drops the recording and every evaluation under way, without callbacks. */
    public synchronized void cancelQuietV1() {
        generation++;
        recordingToken = null;
    }

    public void deleteSafe() {
        synchronized (this) {
            deleted = true;
            recordingToken = null;
        }
        stopPlayBack();
        cloud.shutdown();
    }

    /** Plays the last recording back. */
    public void playback() {
        stopPlayBack();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(wavPath);
            mediaPlayer.setOnCompletionListener(mp -> {
                stopPlayBack();
                listener.onPlayCompeleted();
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            player = mediaPlayer;
        } catch (Exception e) {
            mediaPlayer.release();
        }
    }

    public void stopPlayBack() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void evaluate(String token, String path) {
        JSONObject cfg = startCfg;
        int gen;
        synchronized (this) {
            gen = generation;
        }
        deliver(gen, () -> {
            try {
                Thread.sleep(ROUND_TRIP_MS);
                long millis = audioBytes(path) * 1000 / BYTES_PER_SECOND;
                JSONObject result = millis > 0 ? score(token, cfg, millis) : null;
                synchronized (this) {
                    if (deleted || gen != generation) {
                        return;
                    }
                }
                int code = millis <= 0 ? ERROR_NO_AUDIO : result == null ? ERROR_NO_TEXT : 0;
                if (code == 0) {
                    listener.onResult(result);
                }
                onEndCallback.onEnd(new EvalResult(token, code, code == 0 ? "ok"
                        : code == ERROR_NO_AUDIO ? "no audio data" : "no reference text"));
            } catch (InterruptedException | JSONException e) {
                onEndCallback.onEnd(new EvalResult(token, -1, String.valueOf(e)));
            }
        });
    }

    /**
     * Each word needs 300 ms plus 60 ms a letter, in turn; its score is the share of that time the recording
     * covers, lowered when the recording runs over twice the whole text's time. Its phones take its score.
     */
    private JSONObject score(String token, JSONObject cfg, long millis) throws JSONException {
        JSONObject params = new JSONObject(cfg.toString());
        JSONObject request = child(params, "request").put("request_id", token);
        child(params, "app").put("connect_id", connectId);
        List<String> words = new ArrayList<>();
        for (String word : request.optString("refText").split("[^A-Za-z']+")) {
            if (!word.replace("'", "").isEmpty()) {
                words.add(word);
            }
        }
        if (words.isEmpty()) {
            return null;
        }
        long total = 0;
        for (String word : words) {
            total += 300 + 60 * word.length();
        }
        double pace = millis > 2 * total ? 2.0 * total / millis : 1;
        JSONArray details = new JSONArray();
        long at = 0;
        int sum = 0;
        for (String word : words) {
            long need = 300 + 60 * word.length();
            double covered = Math.max(0, Math.min(1, (millis - at) / (double) need));
            at += need;
            int score = (int) Math.round(request.optInt("rank", 100) * covered * pace);
            sum += score;
            JSONArray phones = new JSONArray();
            String last = null;
            for (char c : word.toLowerCase().replace("'", "").toCharArray()) {
                if (!PHONES[c - 'a'].equals(last)) {
                    phones.put(new JSONObject().put("char", PHONES[c - 'a']).put("score", score));
                }
                last = PHONES[c - 'a'];
            }
            details.put(new JSONObject().put("char", word).put("score", score).put("phone", phones));
        }
        String recordId = newId();
        return new JSONObject().put("tokenId", token).put("recordId", recordId)
                .put("audioUrl", serverApi + recordId).put("params", params)
                .put("result", new JSONObject().put("overall", Math.round(sum / (float) words.size()))
                        .put("details", details));
    }

    private static JSONObject child(JSONObject parent, String key) throws JSONException {
        JSONObject child = parent.optJSONObject(key);
        if (child == null) {
            parent.put(key, child = new JSONObject());
        }
        return child;
    }

    /** Runs a callback on the engine's thread, unless the engine was deleted or cancelled since. */
    private synchronized void deliver(int gen, Runnable callback) {
        if (deleted) {
            return;
        }
        cloud.execute(() -> {
            synchronized (this) {
                if (deleted || gen != generation) {
                    return;
                }
            }
            callback.run();
        });
    }

    private static long audioBytes(String path) {
        File file = new File(String.valueOf(path));
        try (InputStream in = new FileInputStream(file)) {
            byte[] head = new byte[4];
            boolean wav = in.read(head) == 4 && "RIFF".equals(new String(head, "US-ASCII"));
            return file.length() - (wav ? 44 : 0);
        } catch (IOException e) {
            return 0;
        }
    }

    /** A 16 kHz mono 16-bit WAV file of silence. */
    private static void writeSilence(String path, long dataBytes) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(16000));
            out.writeInt(Integer.reverseBytes(BYTES_PER_SECOND));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes((int) dataBytes));
            out.write(new byte[(int) dataBytes]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
