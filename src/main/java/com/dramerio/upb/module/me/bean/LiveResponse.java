/*
 * Response model for the live settings: data.live carries an open_developer id and appsecert pair,
 * int fields paid_account and is_live_time, and the remaining live time as a long.
 */
package com.dramerio.upb.module.me.bean;

import com.dramerio.upb.net.BaseResponse;

public class LiveResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public LiveBean live;

        public static class LiveBean {
            public OpenDeveloperBean open_developer;
            public int paid_account;
            public int is_live_time;
            public long live_time_remaining;

            public static class OpenDeveloperBean {
                public String appid;
                public String appsecert;
            }
        }
    }
}
