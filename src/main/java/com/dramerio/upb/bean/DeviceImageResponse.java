/*
 * Response model for a batch of device images; each item ties an image url to its device, channel
 * and store, and the count is a string.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.List;

public class DeviceImageResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {

        public String current_count;
        public List<ItemsBean> items;

        public static class ItemsBean {

            public String business_id;
            public String device_id;
            public String device_sn;
            public String channel_id;
            public String store_id;
            public String url;
        }
    }
}
