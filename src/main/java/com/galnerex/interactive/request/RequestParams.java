/*
 * Static helpers that build request data and start task screens. dispatchAnswer wraps its
 * arguments in a PieceTaskEntity and hands it to one AppRouter screen chosen by event and question
 * type. putQuestionAnswer packs one answer into a JSONObject and stores it in the caller's map
 * under a key built from the question id. The remaining builders return or fill maps with the
 * result_id and category keys.
 */
package com.galnerex.interactive.request;

import android.text.TextUtils;

import com.galnerex.router.AppRouter;
import com.galnerex.common.entity.PieceTaskEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>描述: <b>interactive请求参数
 */
public class RequestParams {

    /**
     * @param eventType 事件类型
     * @param questionType 题型
     * @param content 内容
     * @param resultId 标记
     */
    public static void dispatchAnswer(int eventType, int questionType, String content, String resultId) {
        // The entity gets the result id and question type, with three empty strings; content is
        // set afterwards because the factory takes no content argument.
        PieceTaskEntity entity = PieceTaskEntity.create(resultId, questionType, "", "", "");
        entity.content = content;
        // Event type 1 always starts a piece task, whatever the question type. Other event types
        // route by question type (1 words to speaking, 2 the sentence list), and an unlisted type
        // starts nothing.
        if (eventType == 1) {
            AppRouter.getInstance().startPieceTask(entity);
        } else {
            switch (questionType) {
                case 2:
                    AppRouter.getInstance().startSentenceList(entity);
                    break;
                case 4:
                    AppRouter.getInstance().startDictationTask(entity);
                    break;
                case 1:
                case 180:
                case 182:
                case 183:
                    AppRouter.getInstance().startSpeakingTask(entity);
                    break;
                case 184:
                case 185:
                    AppRouter.getInstance().startChoiceTask(entity);
                    break;
                case 186:
                    AppRouter.getInstance().startWritingTask(entity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 组织  question_and_answer json字符串
     *
     * @param isClickNext 是否是点击下一页
     */
    public static Map<String, Object> putQuestionAnswer(Map<String, Object> paramMap, String questionId, String score, String quality, String result, boolean isClickNext, boolean isPreview) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content_id", questionId);
            // A null or empty score is sent as "", so the score key is always present.
            jsonObject.put("score", TextUtils.isEmpty(score) ? "" : score);
            // Non-empty quality must parse as a JSON object. If it does not, the JSONException
            // skips the result and isClickNext puts, but the partial object is still stored below.
            jsonObject.put("quality", TextUtils.isEmpty(quality) ? "" : new JSONObject(quality));
            jsonObject.put("result", TextUtils.isEmpty(result) ? "" : result);
            // 是否是切换下一页
            jsonObject.put("isClickNext", isClickNext);
            // The isPreview key is only added when true, so a non-preview answer omits it rather
            // than sending false.
            if (isPreview) {
                jsonObject.put("isPreview", isPreview);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The key embeds the id, so question "42" is stored under "question_and_answer[42]". A
        // repeat call with the same id replaces that entry, and different ids accumulate in the
        // same map, which is returned for chaining.
        paramMap.put("question_and_answer[" + questionId + "]", jsonObject);
        return paramMap;
    }

    /**
     * 组织  question_and_answer json字符串 简化版本
     */
    public static Map<String, Object> putQuestionAnswerSimple(Map<String, Object> paramMap, String questionId, String result, boolean isClickNext) {
        // Passing empty score and quality makes both "" in the JSON, and isPreview false leaves
        // that key out.
        return putQuestionAnswer(paramMap, questionId, "", "", result, isClickNext, false);
    }

    /**
     * Each call returns a new map holding only these two keys.
     */
    public static Map<String, Object> buildResultCategoryParams(String resultId, String category) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("result_id", resultId);
        hashMap.put("category", category);
        return hashMap;
    }

    public static Map<String, Object> buildResultIdParams(String resultId) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("result_id", resultId);
        return hashMap;
    }

    /**
     * Writes into the caller's map in place, overwriting any existing category.
     */
    public static void putCategory(Map<String, Object> hashMap, String category) {
        hashMap.put("category", category);
    }
}
