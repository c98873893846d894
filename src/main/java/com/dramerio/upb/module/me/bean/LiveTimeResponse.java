/*
 * Response model whose data carries the list of LiveTime slots under live_time.
 */
package com.dramerio.upb.module.me.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.List;

public class LiveTimeResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public List<LiveTime> live_time;
    }
}
