/*
 * Response model pairing a class with one page of photos, held as a PhotoList.
 */
package com.dramerio.upb.bean;

import com.google.gson.annotations.SerializedName;
import com.dramerio.upb.net.BaseResponse;

public class BabyPhotoResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {

        /**
         * Maps the JSON key class, a Java keyword, onto classX.
         */
        @SerializedName("class")
        public ClassBean classX;
        public PhotoList list;

        public static class ClassBean {

            public String class_id;
            public String class_name;
        }
    }
}
