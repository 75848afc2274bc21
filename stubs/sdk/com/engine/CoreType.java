/*
 * Stand-in for the vendor's speech-evaluation SDK (com.engine): the evaluation core types.
 */
package com.engine;

public enum CoreType {
    EN_SENT_SCORE("en.sent.score"),
    EN_PRED_SCORE("en.pred.score");

    private final String value;

    CoreType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
