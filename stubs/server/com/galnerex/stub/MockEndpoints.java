/*
 * Stand-in for the backend's mock-exam endpoints (the real server can't be had here): the unfinished and
 * completed paper lists by page, a paper's scoring state, its content and its report, and the papers' audio.
 * Papers are seed key "mockPapers". A paper is completed once ExamSubmitEndpoints has set its "submittedAt";
 * its score is ready "scoreDelayMs" after that, worked out from the submitted answers ("testSubmissions")
 * against each item's "key": a choice or fill-in earns the item's points when it matches the key, a read-aloud
 * item when its recording was scored (a record id came with it).
 */
package com.galnerex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MockEndpoints {
    static final int PAGE_SIZE = 10;
    /** One frame of silent MPEG-1 Layer III, 128 kbit/s, 44.1 kHz: 417 bytes, 26 ms. */
    private static final int FRAME = 417;

    private MockEndpoints() {
    }

    static void register(StubServer s) {
        s.on("mockexam/unfinishedList", r -> page(s, r, false));
        s.on("mockexam/completedList", r -> page(s, r, true));
        s.on("mockexam/paperState", r -> record(s, paper(s, r, "id", "task_id")));
        s.on("mockexam/report", r -> record(s, paper(s, r, "id", "id")));
        s.on("mockexam/paper", r -> content(s, paper(s, r, "pagerId", "pager_id")));
        s.on("mockexam/audio", r -> {
            r.require("name");
            byte[] mp3 = new byte[FRAME * 38];
            for (int i = 0; i < mp3.length; i += FRAME) {
                mp3[i] = (byte) 0xFF;
                mp3[i + 1] = (byte) 0xFB;
                mp3[i + 2] = (byte) 0x90;
            }
            return new StubServer.Raw("audio/mpeg", mp3);
        });
    }

    private static JsonObject paper(StubServer s, StubServer.Request r, String key, String param) {
        s.user(r);
        String value = r.require(param);
        for (JsonElement e : s.store.getAsJsonArray("mockPapers")) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Failure(404, "试卷不存在");
    }

    /** Unfinished papers in seed order, completed ones latest first, PAGE_SIZE a page. */
    private static JsonArray page(StubServer s, StubServer.Request r, boolean completed) {
        s.user(r);
        List<JsonObject> papers = new ArrayList<>();
        for (JsonElement e : s.store.getAsJsonArray("mockPapers")) {
            if (e.getAsJsonObject().has("submittedAt") == completed) {
                papers.add(e.getAsJsonObject());
            }
        }
        if (completed) {
            papers.sort((a, b) -> Long.compare(b.get("submittedAt").getAsLong(), a.get("submittedAt").getAsLong()));
        }
        int from = (Integer.parseInt(r.require("page")) - 1) * PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(papers.size(), from + PAGE_SIZE); i++) {
            list.add(record(s, papers.get(i)));
        }
        return list;
    }

    static JsonObject record(StubServer s, JsonObject paper) {
        JsonObject record = new JsonObject();
        for (String key : new String[]{"id", "pagerId", "name", "exaEnddate"}) {
            record.add(key, paper.get(key));
        }
        record.add("taskId", paper.get("id"));
        int total = 0;
        int score = 0;
        Map<String, JsonObject> answers = answers(s, paper.get("id").getAsString());
        for (JsonObject item : items(paper)) {
            int points = item.get("score").getAsInt();
            total += points;
            JsonObject answer = answers.get(item.get("problemId").getAsString());
            if (answer == null) {
                continue;
            }
            boolean right = "paragraph".equals(item.get("type").getAsString())
                    ? !answer.get("recordId").getAsString().isEmpty()
                    : item.get("key").getAsString().equalsIgnoreCase(answer.get("result").getAsString().trim());
            score += right ? points : 0;
        }
        boolean scored = paper.has("submittedAt")
                && System.currentTimeMillis() >= paper.get("submittedAt").getAsLong() + paper.get("scoreDelayMs").getAsLong();
        record.addProperty("scoreStatus", scored ? 1 : 0);
        record.addProperty("score", scored ? String.valueOf(score) : "");
        record.addProperty("totalScore", String.valueOf(total));
        return record;
    }

    private static List<JsonObject> items(JsonObject paper) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement part : paper.getAsJsonArray("papers")) {
            for (JsonElement question : part.getAsJsonObject().getAsJsonArray("questions")) {
                for (JsonElement item : question.getAsJsonObject().getAsJsonArray("items")) {
                    items.add(item.getAsJsonObject());
                }
            }
        }
        return items;
    }

    /** The last answer sent for each problem of a task, with the record id that came with it. */
    private static Map<String, JsonObject> answers(StubServer s, String taskId) {
        Map<String, JsonObject> answers = new HashMap<>();
        JsonArray submissions = s.store.getAsJsonArray("testSubmissions");
        if (submissions == null) {
            return answers;
        }
        for (JsonElement e : submissions) {
            JsonObject sent = e.getAsJsonObject();
            if (!taskId.equals(sent.get("taskId").getAsString())) {
                continue;
            }
            JsonObject map = sent.getAsJsonObject("answers");
            for (int i = 0; map.has("answers[" + i + "][problem_id]"); i++) {
                JsonObject answer = new JsonObject();
                answer.add("result", map.get("answers[" + i + "][result]"));
                answer.add("recordId", sent.get("recordId"));
                answers.put(map.get("answers[" + i + "][problem_id]").getAsString(), answer);
            }
        }
        return answers;
    }

    /** The paper as the app takes it: audio names become this server's addresses, keys and points stay here. */
    private static JsonObject content(StubServer s, JsonObject paper) {
        JsonObject content = paper.deepCopy();
        content.addProperty("taskId", paper.get("id").getAsString());
        content.addProperty("resultId", "R" + paper.get("id").getAsString());
        for (JsonElement part : content.getAsJsonArray("papers")) {
            JsonObject p = part.getAsJsonObject();
            audio(s, p, "tipsAudio");
            for (JsonElement question : p.getAsJsonArray("questions")) {
                audio(s, question.getAsJsonObject(), "audio");
                for (JsonElement item : question.getAsJsonObject().getAsJsonArray("items")) {
                    item.getAsJsonObject().remove("key");
                    item.getAsJsonObject().remove("score");
                }
            }
        }
        return content;
    }

    private static void audio(StubServer s, JsonObject o, String key) {
        if (o.has(key)) {
            o.addProperty(key, s.baseUrl() + "mockexam/audio?name=" + o.get(key).getAsString());
        }
    }
}
