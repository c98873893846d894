/*
 * Holds one device channel as parsed from a response, with a helper that turns its live time
 * windows into display text.
 */
package com.dramerio.upb.bean;

import com.ralrelia.lib_core.util.BenzIs;

import java.util.List;

public class Channel {
    public String device_auto_id;
    public String channel_id;
    public String device_id;
    public int device_type_id;
    /**
     * Starts at -1, so a channel whose data lacks channel_status stays apart from a parsed 0.
     */
    public int channel_status=-1;
    public String image_url;
    public String store_id;
    public String alias;
    public String class_id;
    public String class_name;
    public boolean check;
    public int is_live_time;
    public List<LiveTimeBean> live_time;

    /**
     * Each window becomes start-end followed by a full-width semicolon, so windows 08:00/09:00 and
     * 14:00/15:00 give 08:00-09:00；14:00-15:00； with a trailing separator. When BenzIs reports
     * live_time as empty, the result is an empty string.
     */
    public String getLiveTimeString() {
        if (BenzIs.getInstance().isEmpty(live_time)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (LiveTimeBean timeBean : live_time) {
            builder.append(timeBean.start);
            builder.append("-");
            builder.append(timeBean.end);
            builder.append("；");
        }
        return builder.toString();
    }

    public static class DeviceChannel {
        public String device_sn;
        public String channel_id;

        public DeviceChannel(String deviceSn, String channelId) {
            device_sn = deviceSn;
            channel_id = channelId;
        }
    }

    public static class LiveTimeBean {
        public String start;
        public String end;
    }
}
