/*
 * Stand-in for the vendor's speech-evaluation SDK (com.engine): the end report of one evaluation.
 */
package com.engine;

public class EvalResult {
    private String tokenId;
    private int code;
    private String message;

    public EvalResult() {
    }

    public EvalResult(String tokenId, int code, String message) {
        this.tokenId = tokenId;
        this.code = code;
        this.message = message;
    }

    public String getTokenId() {
        return tokenId;
    }

    /** 0 when the evaluation ended with a result, otherwise an error code. */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "EvalResult{tokenId=" + tokenId + ", code=" + code + ", message=" + message + "}";
    }
}
