/*
 * Holds the service base URLs and fixed stream codes; the BASE_ entries are plain static fields
 * that can be reassigned at run time, while the rest are constants.
 */
package com.dramerio.upb.net;

public class URLConstant {

    public static String BASE_STANDARD_URL = "https://standard-service.vendor.example/";// 标准化平台
    public static String BASE_MESSAGE_URL = "http://message.api.vendor.example/";// 消息中心平台
    public static String BASE_BASE_URL = "https://base-service.vendor.example/";// 基础平台
    public static String BASE_UPDATE_URL = "https://client-update.vendor.example/";// 升级平台
    public static String BASE_AUTH_URL = "https://auth-service.vendor.example/";// 验证
    public static String BASE_MARKING = "https://marking-service.vendor.example/";// 考勤

    /**
     * Unlike the BASE_ URLs, this has no trailing slash; it is the host that PlayRequest switches
     * to for cloud history.
     */
    public static final String API_Head_cloud_history="https://m3u8api.vendor.example";

    public static final String CODE_PLAYER_LIVE="100010041000";//实时流
    public static final String CODE_PLAYER_BACK="100010041004";//回放流

    public static final String TOKEN_DEVICE="https://open.platform.example/";
}
