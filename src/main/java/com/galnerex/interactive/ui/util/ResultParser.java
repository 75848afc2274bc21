/*
 * Static helpers that turn the module's JSON strings into values and list rows. contentArray and
 * answerMap parse content and answers leniently, returning an empty array or map on null or
 * malformed input, and details flattens an engine result's word list; the score, text, colour,
 * resume and row helpers are built on these three. buildItems turns an AnswerRecord into
 * WordPreviewItem rows, one per entry or per paragraph of a piece, filling score, coloured text
 * and recording path from the quality of the saved answer. Nothing is cached: every call parses
 * its strings again.
 */
package com.galnerex.interactive.ui.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.galnerex.common.entity.AnswerRecord;
import com.galnerex.interactive.R;
import com.galnerex.interactive.ui.items.WordPreviewItem;
import com.galnerex.interactive.ui.presenter.PracticePresenter;
import com.ixnevel.corelib.core.constant.XSConstant;
import com.ixnevel.corelib.core.network.service.task.entity.XSPhoneScoreEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the formats of the interactive module.
 * <ul>
 * <li>content: {"content":[...]} whose entries are words or sentences {"id","astring","sense1",
 * "sense","soundEngUrl"}, or, for taskType "pian", pieces {"pian_name","duan":[{"sentence":[{"id",
 * "text","sound"}]}]};</li>
 * <li>answers: a JSON array of JSON strings {"content_id","score","quality","result"}, quality being
 * the engine result;</li>
 * <li>engine result: {"tokenId","audioUrl","result":{"overall","details":[{"char","score",
 * "phone":[{"char","score"}]}]}}.</li>
 * </ul>
 */
public final class ResultParser {

    /**
     * The taskType value for which buildItems reads entries as pieces split into paragraphs.
     */
    public static final String TYPE_PIAN = "pian";
    /** The colour of each score level (1, 2, 3). */
    public static final int[] GRADES = {R.color.color_answer_grade_1,
            R.color.color_answer_grade_2, R.color.color_answer_grade_3};

    private ResultParser() {
    }

    /** Expected time to read a text aloud: 1.5 s plus 0.7 s a word, at least 3 s. */
    public static long estimateDuration(String text) {
        int words = 0;
        if (!TextUtils.isEmpty(text)) {
            // '#' counts as a word separator. Example: "Good morning#everyone" is 3 words, 1500 +
            // 2100 = 3600 ms; "Hi" gives 2200 ms, raised to the 3000 ms minimum.
            for (String w : text.replace('#', ' ').trim().split("\\s+")) {
                if (!w.isEmpty()) words++;
            }
        }
        // 700L makes the multiplication long.
        return Math.max(3000, 1500 + 700L * words);
    }

    public static long getDurationMillis(String text) {
        return estimateDuration(text);
    }

    public static long getRecordTime(String word) {
        return estimateDuration(word);
    }

    public static String getScoreText(int score) {
        return XSResourceUtil.getString(R.string.txt_interactive_score_str, String.valueOf(score));
    }

    /** 1 below 60, 2 below 85, 3 from 85. */
    public static int getScoreLevel(int score) {
        // Example: a score equal to XS_SCORE_GRADE_LEVEL_GRATE is level 2 and coloured by
        // GRADES[1].
        return score < XSConstant.XS_SCORE_GRADE_LEVEL_GRATE ? 1 : score < XSConstant.XS_SCORE_GRADE_LEVEL_PERFECT ? 2 : 3;
    }

    private static int getScoreColor(int score) {
        return GRADES[getScoreLevel(score) - 1];
    }

    public static int parseScore(JSONObject result) {
        JSONObject r = result == null ? null : result.optJSONObject("result");
        // The overall score is rounded, so 84.5 becomes 85; a null result or one without "result"
        // gives 0.
        return r == null ? 0 : (int) Math.round(r.optDouble("overall", 0));
    }

    /** The words the engine scored, joined by spaces. */
    public static String getResultText(JSONObject result) {
        StringBuilder sb = new StringBuilder();
        for (JSONObject d : details(result)) {
            // Words are joined by exactly one space and no leading space; buildSpannable computes
            // its span offsets from this layout.
            if (sb.length() > 0) sb.append(' ');
            sb.append(d.optString("char"));
        }
        return sb.toString();
    }

    /** Phone details are shown for a single word. */
    public static boolean canShowDetail(String content) {
        // Only outer spaces are trimmed, so "apple" gives true and "ice cream" gives false.
        return !TextUtils.isEmpty(content) && !content.trim().contains(" ");
    }

    public static List<XSPhoneScoreEntity> buildDetail(JSONObject result) {
        List<XSPhoneScoreEntity> list = new ArrayList<>();
        for (JSONObject d : details(result)) {
            JSONArray phones = d.optJSONArray("phone");
            for (int i = 0; phones != null && i < phones.length(); i++) {
                JSONObject p = phones.optJSONObject(i);
                XSPhoneScoreEntity e = new XSPhoneScoreEntity();
                e.achar = p.optString("char");
                e.score = p.optDouble("score");
                list.add(e);
            }
        }
        // Returns null rather than an empty list when no word has phones.
        return list.isEmpty() ? null : list;
    }

    /** The scored words, each in the colour of its score band. */
    public static SpannableString buildSpannable(JSONObject result) {
        SpannableString span = new SpannableString(getResultText(result));
        int start = 0;
        for (JSONObject d : details(result)) {
            int end = start + d.optString("char").length();
            // A missing score reads as NaN, which Math.round turns into 0, so that word gets the
            // level-1 colour.
            int color = XSResourceUtil.getColor(getScoreColor((int) Math.round(d.optDouble("score"))));
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + 1;
        }
        return span;
    }

    public static Spanned parseDisplayText(JSONObject result) {
        return buildSpannable(result);
    }

    /** The sentence ids of the piece at pieceIndex. */
    public static List<String> parseContentIds(String contentJson, int pieceIndex) {
        List<String> ids = new ArrayList<>();
        JSONArray pieces = contentArray(contentJson);
        // A pieceIndex out of range gives null here and an empty id list.
        JSONObject pian = pieces.optJSONObject(pieceIndex);
        JSONArray duan = pian == null ? null : pian.optJSONArray("duan");
        for (int i = 0; duan != null && i < duan.length(); i++) {
            JSONArray sentences = duan.optJSONObject(i).optJSONArray("sentence");
            for (int j = 0; sentences != null && j < sentences.length(); j++) {
                ids.add(sentences.optJSONObject(j).optString("id"));
            }
        }
        return ids;
    }

    /** The first entry without an answer; the last one when every entry is answered. */
    public static int getResumeIndex(String content, String answers) {
        JSONArray entries = contentArray(content);
        Map<String, JSONObject> answered = answerMap(answers);
        for (int i = 0; i < entries.length(); i++) {
            // Entry ids are matched against the answers' content_id. Example: 4 entries with the
            // first two answered give 2; all answered give 3; empty content gives 0.
            if (!answered.containsKey(entries.optJSONObject(i).optString("id"))) return i;
        }
        return Math.max(0, entries.length() - 1);
    }

    /** The answer cache reply (its "data" array of answers) as an answers string. */
    public static String parseAnswers(String response) {
        JSONArray out = new JSONArray();
        try {
            Object data = new JSONObject(response).opt("data");
            // A missing or non-array "data" gives "[]".
            JSONArray list = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                // Each answer is stored as its string form, giving the array-of-JSON-strings
                // format that answerMap parses back.
                out.put(String.valueOf(list.get(i)));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    /** The base of the remote copy of a recording: the result's audio URL; ".mp3" is added. */
    public static String audioFileBase(String comment) {
        try {
            // A null or malformed comment gives "", and a comment without "audioUrl" also gives
            // "".
            return new JSONObject(comment).optString("audioUrl");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    /** True when there are answers and every one of them is scored. */
    public static boolean checkCompleted(String taskType, String answersJson) {
        Map<String, JSONObject> answers = answerMap(answersJson);
        for (JSONObject a : answers.values()) {
            // An answer whose "quality" is missing or not an object means not every answer is
            // scored; an empty map falls through to false.
            if (a.optJSONObject("quality") == null) return false;
        }
        return !answers.isEmpty();
    }

    /** One row per entry (per paragraph for pieces), with its saved answer if any. */
    public static List<WordPreviewItem> parseItems(int mode, AnswerRecord record, PracticePresenter controller) {
        // Both public row builders go through buildItems and differ only in answeredOnly.
        return buildItems(record, controller, false);
    }

    /** One row per answered entry (per answered paragraph for pieces). */
    public static List<WordPreviewItem> parseResultItems(int mode, AnswerRecord record, PracticePresenter controller) {
        return buildItems(record, controller, true);
    }

    /** Puts a new engine result into a row: score, coloured text and the new recording. */
    public static void updateItem(int mode, WordPreviewItem item, JSONObject result) {
        // result must not be null: its tokenId is read directly to find the recording path.
        item.score = String.valueOf(parseScore(result));
        item.phonetic = buildSpannable(result);
        item.audioPath = FileUtil.getRecordPath(result.optString("tokenId"));
    }

    private static List<WordPreviewItem> buildItems(AnswerRecord record, PracticePresenter controller, boolean answeredOnly) {
        List<WordPreviewItem> items = new ArrayList<>();
        Map<String, JSONObject> answers = answerMap(record.answersJson);
        JSONArray entries = contentArray(record.content);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // For pieces, each paragraph becomes one row whose sentence ids and audio paths
            // collect in options and audioUrls.
            if (TYPE_PIAN.equals(record.taskType)) {
                JSONArray duan = entry.optJSONArray("duan");
                for (int j = 0; duan != null && j < duan.length(); j++) {
                    JSONArray sentences = duan.optJSONObject(j).optJSONArray("sentence");
                    WordPreviewItem item = newItem(controller);
                    StringBuilder text = new StringBuilder();
                    for (int k = 0; sentences != null && k < sentences.length(); k++) {
                        JSONObject s = sentences.optJSONObject(k);
                        item.options.add(s.optString("id"));
                        item.audioUrls.add(FileUtil.getFileUrl(s.optString("sound")));
                        // Sentence texts are joined with no separator between them.
                        text.append(s.optString("text"));
                    }
                    item.word = text.toString();
                    addItem(items, item, answers, answeredOnly);
                }
            } else {
                WordPreviewItem item = newItem(controller);
                // A word or sentence row holds exactly one id and one audio path.
                item.options.add(entry.optString("id"));
                item.audioUrls.add(FileUtil.getFileUrl(entry.optString("soundEngUrl")));
                item.word = entry.optString("astring");
                addItem(items, item, answers, answeredOnly);
            }
        }
        return items;
    }

    private static WordPreviewItem newItem(PracticePresenter controller) {
        WordPreviewItem item = new WordPreviewItem();
        item.controller = controller;
        // comment stays "" until addItem finds a quality for the row.
        item.comment = "";
        item.options = new ArrayList<>();
        item.audioUrls = new ArrayList<>();
        return item;
    }

    private static void addItem(List<WordPreviewItem> items, WordPreviewItem item, Map<String, JSONObject> answers,
            boolean answeredOnly) {
        // The row is matched by its first id only. Example: a paragraph of sentences s1 and s2
        // takes the answer saved for s1, and an answer for s2 alone is not used.
        item.answerText = item.options.isEmpty() ? "" : item.options.get(0);
        item.remark = item.word;
        JSONObject answer = answers.get(item.answerText);
        JSONObject quality = answer == null ? null : answer.optJSONObject("quality");
        // Only an answer with a quality object fills the row; an answer without one still counts
        // as answered for answeredOnly.
        if (quality != null) {
            item.comment = quality.toString();
            item.score = answer.optString("score");
            item.phonetic = buildSpannable(quality);
            item.audioPath = FileUtil.getRecordPath(quality.optString("tokenId"));
        }
        if (!answeredOnly || answer != null) {
            items.add(item);
        }
    }

    /** Answers by content id; an answer written as a string is parsed. */
    public static Map<String, JSONObject> answerMap(String answersJson) {
        Map<String, JSONObject> map = new HashMap<>();
        try {
            JSONArray array = new JSONArray(answersJson);
            for (int i = 0; i < array.length(); i++) {
                Object o = array.get(i);
                // Answers written as strings are parsed; a malformed one throws JSONException,
                // which ends the loop and keeps the answers read before it. A repeated content_id
                // keeps the later answer.
                JSONObject a = o instanceof JSONObject ? (JSONObject) o : new JSONObject(String.valueOf(o));
                map.put(a.optString("content_id"), a);
            }
        } catch (JSONException | NullPointerException e) {
            // no answers yet
        }
        return map;
    }

    private static JSONArray contentArray(String content) {
        try {
            // Content that is not an object, or has no "content" array, gives an empty array.
            JSONArray array = new JSONObject(content).optJSONArray("content");
            return array == null ? new JSONArray() : array;
        } catch (JSONException | NullPointerException e) {
            return new JSONArray();
        }
    }

    private static List<JSONObject> details(JSONObject result) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject r = result == null ? null : result.optJSONObject("result");
        // A null result, or one missing "result" or "details", gives an empty list.
        JSONArray details = r == null ? null : r.optJSONArray("details");
        for (int i = 0; details != null && i < details.length(); i++) {
            list.add(details.optJSONObject(i));
        }
        return list;
    }
}
