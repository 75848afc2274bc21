package com.ixnevel.h5.util;

import android.net.Uri;

import com.galnerex.core.config.AppConfig;

/**
 * H5 地址: a page path on the server, with the user's access token.
 */
public class UrlUtil {

    /** 详情页 */
    public static String buildDetailUrl(String url) {
        return withToken(url);
    }

    /** 支付页 */
    public static String buildPayUrl(String url) {
        return withToken(url);
    }

    private static String withToken(String url) {
        AppConfig config = AppConfig.getInstance();
        String full = url.startsWith("http") ? url : config.getServerUrl() + url.replaceFirst("^/", "");
        return Uri.parse(full).buildUpon().appendQueryParameter("access-token", config.getAccessToken()).toString();
    }
}
