package com.dramerio.upb.module.video.bean;

import com.ralrelia.lib_core.util.MD5Util;

/**
 * A span of a camera's cloud recordings, in epoch seconds, with its signature.
 */
public class CloudHistoryReq {
    private String device_id;
    private String channel_id;
    private String start_time;
    private String end_time;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /** MD5 of the fields in name order, as "name=value" joined by "&". */
    public String getSign() {
        return MD5Util.MD5("channel_id=" + channel_id + "&device_id=" + device_id + "&end_time=" + end_time + "&start_time=" + start_time);
    }
}
