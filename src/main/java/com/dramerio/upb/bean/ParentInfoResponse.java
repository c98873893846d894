/*
 * Response model of a parent's account: mobile, an int VIP flag, a validity time and one child. It
 * also holds the class, stored under the JSON key class.
 */
package com.dramerio.upb.bean;

import com.google.gson.annotations.SerializedName;
import com.dramerio.upb.net.BaseResponse;

public class ParentInfoResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {

        public InfoBean info;
        @SerializedName("class")
        public ClassBean classX;

        public static class InfoBean {

            public String mobile;
            public int is_vip;
            public String valid_time;
            public ChildBean child;

            public static class ChildBean {

                public int gender;
                public String child_name;
                public String child_id;
                public String relation;
            }
        }

        public static class ClassBean {

            public String class_id;
            public String class_name;
        }
    }
}
