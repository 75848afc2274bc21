/*
 * Stand-in for the backend's homework endpoints (the real server can't be had here): a homework to do with its
 * categories and their audio, saving answers, the saved answers of a category, and the category and task scores
 * worked out from the saved answers.
 *
 * State: seed key "tasks" = {"results": [result...]}. A result (one student's copy of a homework):
 *   {"result_id", "task_id", "name", "publish_date", "end_date", "submitted": bool, "finish_time", "score",
 *    "memo" (teacher comment), "redo": 0|1 (may be redone), "categories": [category...]}
 * A category: {"category": type code, "name", "state": 0 not done | 1 done, "score", "memo",
 *   "content": {"content": [question...]} (the questions as the answering screen reads them: words/sentences
 *   {"id","astring","sense1","sense","soundEngUrl"}, or pieces {"pian_name","duan":[{"sentence":[{"id","text",
 *   "sound"}]}]}), "answers": {question id: {"content_id","score","quality","result"}}}.
 * Its "quantity" is the number of entries of content. Audio urls ("audio/NAME") are served as 1 s of silence.
 */
package com.galnerex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class TaskEndpoints {

    private TaskEndpoints() {
    }

    static void register(StubServer s) {
        s.on("task/getTaskDetail", r -> detail(result(s, r)));
        s.on("task/submitWorkByXTBC", r -> {
            JsonObject category = category(s, r);
            for (String key : r.params.keySet()) {
                if (key.startsWith("question_and_answer[")) {
                    JsonObject answer = new JsonParser().parse(r.params.get(key)).getAsJsonObject();
                    category.getAsJsonObject("answers").add(answer.get("content_id").getAsString(), answer);
                }
            }
            JsonArray open = new JsonArray(); // the questions of the category still without an answer
            for (String id : questionIds(category)) {
                if (!category.getAsJsonObject("answers").has(id)) open.add(id);
            }
            return open;
        });
        s.on("task/getJobAnswerCache", r -> {
            JsonObject category = category(s, r);
            JsonArray list = new JsonArray();
            for (String id : questionIds(category)) {
                JsonElement answer = category.getAsJsonObject("answers").get(id);
                if (answer != null) list.add(answer);
            }
            return list;
        });
        s.on("task/submitCategoryTask", r -> {
            JsonObject result = result(s, r);
            JsonObject category = category(s, r);
            List<String> ids = questionIds(category);
            double sum = 0;
            for (String id : ids) {
                JsonElement answer = category.getAsJsonObject("answers").get(id);
                sum += answer == null ? 0 : StubServer.number(answer.getAsJsonObject().get("score"));
            }
            int score = ids.isEmpty() ? 0 : (int) Math.round(sum / ids.size());
            category.addProperty("state", 1);
            category.addProperty("score", String.valueOf(score));
            boolean all = true;
            for (JsonElement c : result.getAsJsonArray("categories")) {
                all &= c.getAsJsonObject().get("state").getAsInt() == 1;
            }
            JsonObject data = new JsonObject();
            data.addProperty("totalScore", score);
            data.addProperty("isCompleteAll", all);
            data.addProperty("redo", result.has("redo") && result.get("redo").getAsInt() == 1);
            return data;
        });
        s.on("task/submitAllTasks", r -> {
            JsonObject result = result(s, r);
            JsonArray categories = result.getAsJsonArray("categories");
            double sum = 0;
            for (JsonElement c : categories) {
                JsonObject category = c.getAsJsonObject();
                sum += category.get("state").getAsInt() == 1 ? StubServer.number(category.get("score")) : 0;
            }
            result.addProperty("submitted", true);
            result.addProperty("score", String.valueOf(categories.size() == 0 ? 0 : Math.round(sum / categories.size())));
            result.addProperty("finish_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            JsonObject data = new JsonObject();
            data.add("score", result.get("score"));
            return data;
        });
        byte[] silence = wav();
        for (JsonElement e : s.store.getAsJsonObject("tasks").getAsJsonArray("results")) {
            for (String url : audioUrls(e.getAsJsonObject())) {
                s.on(url, r -> new StubServer.Raw("audio/wav", silence));
            }
        }
    }

    private static JsonObject detail(JsonObject result) {
        JsonObject task = new JsonObject();
        task.add("id", result.get("result_id"));
        task.add("task_id", result.get("task_id"));
        task.add("astring", result.get("name"));
        JsonArray categories = new JsonArray();
        for (JsonElement e : result.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject bean = new JsonObject();
            for (String key : new String[]{"category", "name", "state", "score", "memo"}) bean.add(key, c.get(key));
            bean.addProperty("quantity", c.getAsJsonObject("content").getAsJsonArray("content").size());
            bean.addProperty("content", c.get("content").toString());
            categories.add(bean);
        }
        JsonArray urls = new JsonArray();
        for (String url : audioUrls(result)) urls.add(url);
        JsonObject data = new JsonObject();
        data.add("task", task);
        data.add("category", categories);
        data.add("urls", urls);
        return data;
    }

    static JsonObject result(StubServer s, StubServer.Request r) {
        String id = r.require("result_id");
        for (JsonElement e : s.store.getAsJsonObject("tasks").getAsJsonArray("results")) {
            if (id.equals(e.getAsJsonObject().get("result_id").getAsString())) return e.getAsJsonObject();
        }
        throw new StubServer.Failure(404, "作业不存在");
    }

    static JsonObject category(StubServer s, StubServer.Request r) {
        String code = r.require("category");
        for (JsonElement e : result(s, r).getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (code.equals(c.get("category").getAsString())) {
                if (!c.has("answers")) c.add("answers", new JsonObject());
                return c;
            }
        }
        throw new StubServer.Failure(404, "题型不存在");
    }

    /** The question ids of a category, in order (the sentences of pieces). */
    static List<String> questionIds(JsonObject category) {
        List<String> ids = new ArrayList<>();
        for (JsonObject q : questions(category)) ids.add(q.get("id").getAsString());
        return ids;
    }

    private static List<JsonObject> questions(JsonObject category) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : category.getAsJsonObject("content").getAsJsonArray("content")) {
            JsonObject entry = e.getAsJsonObject();
            if (!entry.has("duan")) {
                list.add(entry);
                continue;
            }
            for (JsonElement d : entry.getAsJsonArray("duan")) {
                for (JsonElement sentence : d.getAsJsonObject().getAsJsonArray("sentence")) list.add(sentence.getAsJsonObject());
            }
        }
        return list;
    }

    private static List<String> audioUrls(JsonObject result) {
        List<String> urls = new ArrayList<>();
        for (JsonElement c : result.getAsJsonArray("categories")) {
            for (JsonObject q : questions(c.getAsJsonObject())) {
                for (String key : new String[]{"soundEngUrl", "sound"}) {
                    if (q.has(key) && !urls.contains(q.get(key).getAsString())) urls.add(q.get(key).getAsString());
                }
            }
        }
        return urls;
    }

    /** 1 s of silence: 8 kHz, 8 bit, mono WAV. */
    private static byte[] wav() {
        int n = 8000;
        byte[] b = new byte[44 + n];
        int[] header = {0x46464952, 36 + n, 0x45564157, 0x20746d66, 16, 0x00010001, 8000, 8000, 0x00080001, 0x61746164, n};
        for (int i = 0; i < header.length; i++) {
            for (int k = 0; k < 4; k++) b[i * 4 + k] = (byte) (header[i] >> (8 * k));
        }
        for (int i = 44; i < b.length; i++) b[i] = (byte) 0x80;
        return b;
    }
}
