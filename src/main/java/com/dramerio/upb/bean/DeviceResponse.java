/*
 * Response model listing stores, each with the Channel objects that belong to it.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.List;

public class DeviceResponse extends BaseResponse {
    public List<DataBean> data;

    public static class DataBean {

        public String store_id;
        public List<Channel> channels;
    }
}
