/*
 * Response model with separate blocks of device tokens for live viewing and for playback, plus a
 * customer string.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.ArrayList;

public class DeviceTokenResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {

        public LiveBean live;
        public PlaybackBean playback;
        public String customer;

        public static class LiveBean {

            /**
             * channel_id is an int here while Channel holds it as a String, so moving values
             * between them needs a conversion.
             */
            public int channel_id;
            public String device_id;
            public String device_token;
            public String upload_rate;
            /**
             * Kept as a list of strings, apart from the single upload_rate value above.
             */
            public ArrayList<String> rate;
        }

        public static class PlaybackBean {

            public int channel_id;
            public String device_auto_id;
            public String device_id;
            public String play_type;
            public String device_token;
        }
    }
}
