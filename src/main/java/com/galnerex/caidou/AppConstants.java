package com.galnerex.caidou;

/**
 * 应用常量. The server address is a setting: the system property "wise.server.url".
 */
public final class AppConstants {
    public static final String SERVER_URL = System.getProperty("wise.server.url", "http://127.0.0.1:8080/");
    public static final String APP_KEY = "wise_student_android";
    public static final String SECRET_KEY = "wise_student_secret";
    /** 测评地址 (speech-evaluation cloud), on the server's host */
    public static final String EVAL_SERVER_API = SERVER_URL.replaceFirst("^http", "ws");
    public static final String APP_NAME = "示例英语";

    private AppConstants() {
    }
}
