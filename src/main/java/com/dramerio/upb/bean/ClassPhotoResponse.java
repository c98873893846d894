/*
 * Response model listing classes, each with a photo total and a last time, all kept as strings.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.List;

public class ClassPhotoResponse extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {

        public String class_id;
        public String class_name;
        public String total;
        public String last_time;
    }
}
