/*
 * Stand-in for the backend's mock-exam answer submission (the real server can't be had here): each answer
 * upload of a signed-in user (seed key "users") is stored in "testSubmissions"; the one that completes the paper
 * marks that paper of "mockPapers" submitted ("submittedAt"). The reply's data is the submission's id.
 */
package com.galnerex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class ExamSubmitEndpoints {
    /** The named form fields of startTestTask; every other field is an answer. */
    private static final List<String> FIELDS = Arrays.asList("access-token", "task_id", "time", "complete",
            "request_id", "record_id", "result_id");

    private ExamSubmitEndpoints() {
    }

    static void register(StubServer s) {
        s.on("mockexam/startTestTask", r -> {
            s.user(r);
            JsonArray submissions = s.store.getAsJsonArray("testSubmissions");
            if (submissions == null) {
                s.store.add("testSubmissions", submissions = new JsonArray());
            }
            String taskId = r.require("task_id");
            JsonObject answers = new JsonObject();
            for (Map.Entry<String, String> field : r.params.entrySet()) {
                if (!FIELDS.contains(field.getKey())) {
                    answers.addProperty(field.getKey(), field.getValue());
                }
            }
            JsonObject submission = new JsonObject();
            submission.addProperty("taskId", taskId);
            submission.addProperty("recordId", r.param("record_id"));
            submission.add("answers", answers);
            submissions.add(submission);
            JsonArray papers = s.store.getAsJsonArray("mockPapers");
            if ("1".equals(r.param("complete")) && papers != null) {
                for (JsonElement paper : papers) {
                    if (taskId.equals(paper.getAsJsonObject().get("id").getAsString())) {
                        paper.getAsJsonObject().addProperty("submittedAt", System.currentTimeMillis());
                    }
                }
            }
            return "S" + submissions.size();
        });
    }
}
