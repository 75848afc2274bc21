/*
 * PHONES is a flat list of pairs: each even index holds an engine phone and the next index holds
 * its display symbol. getMapJSONObject builds a new JSONObject from these pairs on every call.
 */
package com.ixnevel.corelib.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone symbols of the evaluation engine (ARPAbet) and the phonetic symbols shown for them.
 */
public final class PhoneUtils {

    /**
     * For example, indices 0 and 1 ("aa", "ɑː") become the entry aa → ɑː. The length must stay
     * even, or PHONES[i + 1] goes out of bounds.
     */
    private static final String[] PHONES = {
            "aa", "ɑː", "ae", "æ", "ah", "ʌ", "ao", "ɔː", "aw", "aʊ", "ax", "ə", "ay", "aɪ",
            "b", "b", "ch", "tʃ", "d", "d", "dh", "ð", "eh", "e", "er", "ɜː", "ey", "eɪ",
            "f", "f", "g", "ɡ", "hh", "h", "ih", "ɪ", "iy", "iː", "jh", "dʒ", "k", "k",
            "l", "l", "m", "m", "n", "n", "ng", "ŋ", "ow", "əʊ", "oy", "ɔɪ", "p", "p",
            "r", "r", "s", "s", "sh", "ʃ", "t", "t", "th", "θ", "uh", "ʊ", "uw", "uː",
            "v", "v", "w", "w", "y", "j", "z", "z", "zh", "ʒ"};

    private PhoneUtils() {
    }

    /**
     * Engine phone symbol → display symbol.
     */
    public static JSONObject getMapJSONObject() {
        JSONObject map = new JSONObject();
        try {
            for (int i = 0; i < PHONES.length; i += 2) {
                map.put(PHONES[i], PHONES[i + 1]);
            }
        } catch (JSONException e) {
            // put() with these string keys and values is not expected to fail, so the checked
            // exception is rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        }
        return map;
    }
}
