/*
 * Holds the app-jump scheme parts, an API path and a platform value, and builds access tokens and
 * absolute URLs from them.
 */
package com.zalrevio.entity;

import com.zalrevio.AppIntegrate;
import com.zalrevio.util.MysoftAesCrypt;

public class Constant {
    public static final String SCHEME_HOST = "yzs";
    public static final String SCHEME_PATH = "/app-jump";
    public static final String SCHEME_PARAM = "param";
    public static final String GET_THIRD_USER = "/api/wzs/get-third-user";
    public static final int PLATFORM = 2;
    private static final String YZS_APP_ID = "YOUR_APP_ID";
    private static final String YZS_APP_SECRET = "YOUR_APP_SECRET";

    public static String getAccessToken() {
        return MysoftAesCrypt.generateAccessToken(YZS_APP_ID, YZS_APP_SECRET);
    }

    /**
     * Prepends the host from AppIntegrate's app data with nothing in between. path should
     * therefore start with "/", as GET_THIRD_USER does.
     */
    public static String getUrl(String path) {
        return AppIntegrate.getAppData().getHost() + path;
    }
}
