/*
 * Stand-in for the backend's homework-record endpoints (the real server can't be had here): the finished
 * homework by page, the score detail of a result, and the redo of a result.
 *
 * Worked out from the state TaskEndpoints and MockEndpoints keep: a record is a homework result that was
 * submitted, or whose end date has passed without it (not done), or a mock paper that was submitted (scored
 * "scoreDelayMs" after that, grading until then). Latest first, PAGE_SIZE a page. A redo copies the result
 * under a new result id with every category undone.
 */
package com.galnerex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class RecordEndpoints {
    static final int PAGE_SIZE = 10;

    private RecordEndpoints() {
    }

    static void register(StubServer s) {
        s.on("task/getFinishWorkList", r -> {
            int page = Integer.parseInt(r.require("page"));
            List<JsonObject> rows = new ArrayList<>();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            for (JsonElement e : results(s)) {
                JsonObject result = e.getAsJsonObject();
                boolean done = result.get("submitted").getAsBoolean();
                if (!done && result.get("end_date").getAsString().compareTo(today) >= 0) continue;
                JsonObject row = new JsonObject();
                row.add("id", result.get("result_id"));
                row.add("astring", result.get("name"));
                row.add("startDate", result.get("publish_date"));
                row.add("exaEnddate", result.get(done ? "finish_time" : "end_date"));
                row.add("memo", result.get("memo"));
                row.addProperty("completed", done ? "1" : "0");
                row.addProperty("scoreStatus", done ? "1" : "0");
                row.addProperty("countDown", 0);
                row.add("score", result.get("score"));
                row.addProperty("pagerId", "0");
                rows.add(row);
            }
            for (JsonElement e : s.store.getAsJsonArray("mockPapers")) {
                JsonObject paper = e.getAsJsonObject();
                if (!paper.has("submittedAt")) continue;
                JsonObject record = MockEndpoints.record(s, paper);
                long left = paper.get("submittedAt").getAsLong() + paper.get("scoreDelayMs").getAsLong()
                        - System.currentTimeMillis();
                JsonObject row = new JsonObject();
                row.add("id", paper.get("id"));
                row.add("astring", paper.get("name"));
                row.addProperty("startDate", "");
                row.addProperty("exaEnddate", new SimpleDateFormat("yyyy-MM-dd HH:mm")
                        .format(new Date(paper.get("submittedAt").getAsLong())));
                row.addProperty("memo", "");
                row.addProperty("completed", "1");
                row.addProperty("scoreStatus", record.get("scoreStatus").getAsString());
                row.addProperty("countDown", Math.max(0, (left + 999) / 1000));
                row.add("score", record.get("score"));
                row.add("pagerId", paper.get("pagerId"));
                rows.add(row);
            }
            rows.sort((a, b) -> b.get("exaEnddate").getAsString().compareTo(a.get("exaEnddate").getAsString()));
            JsonArray list = new JsonArray();
            for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
                list.add(rows.get(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("current_page", page);
            data.addProperty("per_page", PAGE_SIZE);
            data.addProperty("total", rows.size());
            data.add("data", list);
            return data;
        });
        s.on("task/getScoreDetail", r -> {
            JsonObject result = TaskEndpoints.result(s, r);
            JsonObject task = new JsonObject();
            task.addProperty("score", Math.round(StubServer.number(result.get("score"))));
            task.add("memo", result.get("memo"));
            task.add("redo", result.get("redo"));
            JsonArray categories = new JsonArray();
            for (JsonElement e : result.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject bean = new JsonObject();
                for (String key : new String[]{"state", "score", "name", "category"}) bean.add(key, c.get(key));
                bean.add("task_id", result.get("task_id"));
                categories.add(bean);
            }
            JsonObject data = new JsonObject();
            data.add("task", task);
            data.add("category", categories);
            return data;
        });
        s.on("task/redoTask", r -> {
            JsonObject result = TaskEndpoints.result(s, r);
            if (result.get("redo").getAsInt() != 1) throw new StubServer.Failure(403, "该作业不能重做");
            long max = 0;
            for (JsonElement e : results(s)) max = Math.max(max, (long) StubServer.number(e.getAsJsonObject().get("result_id")));
            JsonObject copy = result.deepCopy();
            copy.addProperty("result_id", String.valueOf(max + 1));
            copy.addProperty("submitted", false);
            copy.addProperty("finish_time", "");
            copy.addProperty("score", "");
            for (JsonElement e : copy.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                c.addProperty("state", 0);
                c.addProperty("score", "");
                c.remove("answers");
            }
            results(s).add(copy);
            JsonObject data = new JsonObject();
            data.add("result_id", copy.get("result_id"));
            return data;
        });
    }

    private static JsonArray results(StubServer s) {
        return s.store.getAsJsonObject("tasks").getAsJsonArray("results");
    }
}
