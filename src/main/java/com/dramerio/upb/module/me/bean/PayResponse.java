package com.dramerio.upb.module.me.bean;

import com.dramerio.upb.net.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of /ypb/package/pay: the order's WeChat pay request, handed to WeChat as it is.
 */
public class PayResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean {
        public String appid;
        public String partnerid;
        public String prepayid;
        @SerializedName("package")
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
