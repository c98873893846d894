/*
 * Response model holding one class, its store and that class's channels under data.
 */
package com.dramerio.upb.bean;

import com.google.gson.annotations.SerializedName;
import com.dramerio.upb.net.BaseResponse;

import java.util.List;

public class BabyClassResponse extends BaseResponse {

    public Data data;

    public static class Data {

        @SerializedName("class")
        public ClassBean classX;
        public StoreBean store;
        public List<Channel> list;

        public static class ClassBean {

            public String class_id;
            public String class_name;
        }

        public static class StoreBean {
            public String b_auto_id;
            public String store_id;
            public String store_name;
        }
    }
}
