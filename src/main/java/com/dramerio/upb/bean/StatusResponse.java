/*
 * Response model listing statuses, each pairing an sn string with an int channel_status.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.List;

public class StatusResponse extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {

        public String sn;
        public int channel_status;
    }
}
