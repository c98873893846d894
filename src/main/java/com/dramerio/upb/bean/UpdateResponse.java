/*
 * Response model describing an app version: version text, time, notes, a registered flag, a
 * strategy string and a link.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

public class UpdateResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {

        public String version;
        public String create_time;
        public String info;
        public boolean registered;
        public String strategy;
        public String link;
    }
}
