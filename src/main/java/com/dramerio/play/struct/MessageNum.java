/*
 * Declares int codes as public static final constants, grouped into numeric bands by prefix: task
 * codes below 10, entry-config codes from 101, device-query codes from 111, session codes from
 * 121, error codes at 201, debug, network and session-state codes from 301, a token code at 401,
 * player codes from 501 and 601, and voice-talk codes at 8001. Each value in the class is
 * distinct, so one int identifies at most one of them.
 */
package com.dramerio.play.struct;

/**
 * Holds only constants and no state, so a changed number has to be changed wherever that number is
 * produced or compared.
 */
public class MessageNum {
    public static final int AY_UNKNOWN = 0;

    public static final int AY_START_TASK 					= 1;

    public static final int AY_ERROR 						= 2;

    public static final int AY_STRINGMSG = 3;

    /**
     * Values 4 through 7 are left unassigned in the low band.
     */
    public static final int AY_STOP_TASK = 8;

    public static final int AY_START_GET_ENTRY_CONFIG = 101;

    public static final int AY_GET_ENTRY_CONFIG_FAILD = 102;

    public static final int AY_GET_ENTRY_CONFIG_SUCCESS = 103;

    public static final int AY_START_QUERY_DEVICE = 111;

    public static final int AY_QUERY_DEVICE_INVALIDMSG = 112;

    public static final int AY_QUERY_DEVICE_BUT_NOTCONNECTED = 113;

    public static final int AY_QUERY_DEIVCE_SUCCESS = 114;

    public static final int AY_QUERY_DEVICE_FAILD = 115;

    public static final int AY_SESSION_START = 121;

    public static final int AY_SESSION_CONNECTFAILD = 122;

    public static final int AY_SESSION_LOGIN_FAILD = 123;

    public static final int AY_SESSION_LOGIN_SUCCESS = 124;

    public static final int AY_SESSION_DISCONNECT = 125;

    public static final int AY_SESSION_RECV_KEY_FRAME = 126;

    public static final int AY_SESSION_LOGIN_DEVICE_FAIL = 127;

    public static final int AY_SESSION_LOGIN_DEVICE_SUCCESS = 128;

    public static final int AY_SESSION_ERROR_EXCEED_MAX_STREEMNUM =129;

    public static final int AY_SESSION_FAILD = 130;

    public static final int AY_SESSION_DEVICE_NOT_FOUND = 131;

    public static final int AY_SESSION_TOKEN_INVALID = 132;

    public static final int AY_SESSION_CHANNEL_RATE_INVALID = 133;

    public static final int AY_SESSION_STREAM_SERVER_EXCEED_MAX_SESSIONS = 134;

    public static final int AY_ERROR_HAS_NO_TOKEN = 201;

    public static final int AY_ERROR_FORCE_OFFLINE = 202;

    /**
     * 401 sits outside the 201 error band and is a different code from the session-level token
     * code 132.
     */
    public static final int AY_TOKEN_INVALID = 401;

    /**
     * Although declared after 401, these begin their own band at 301.
     */
    public static final int AY_DEBUG_MSG = 301;
    public static final int AY_NET_STAT = 302;
    public static final int AY_SESSION_HAS_TFCARD_YES = 311;
    public static final int AY_SESSION_HAS_TFCARD_NO = 312;
    public static final int AY_SESSION_PRIVATE_MODE_OPEN = 313;
    public static final int AY_SESSION_PRIVATE_MODE_CLOSE = 314;
    public static final int AY_DEVICE_DISCOVERY_REPORT = 320;

    public static final int AY_PLAYER_LOADING_START       = 501;
    public static final int AY_PLAYER_LOADING_END         = 502;
    public static final int AY_PLAYER_NVR_PLAYBACK_END    = 503;
    public static final int AY_PLAYER_PROGRESS            = 504;
    public static final int AY_PLAYER_VIDEO_TYPE          = 505;

    public static final int AY_PLAYER_LOADING_LIMIT       = 506;
    public static final int AY_PLAYER_PLAY_END            = 507;

    /**
     * The 600 band is a second group of player codes, separate from the 500 band above.
     */
    public static final int AY_PLAYER_ONE_MIN_PLAYBACK_POSITION  = 601;
    public static final int AY_PLAYER_VIEWPORT_DIM               = 602;

    // 语音对讲
    public static final int AY_SPEAK_TIME_SHORT                  = 8001;
    public static final int AY_SPEAK_CANCEL                      = 8002;

}
