/*
 * Response model of one teacher's profile under data.info, with an int user_id and user_type and
 * the class the teacher belongs to.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

public class TeacherInfoResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {

        public InfoBean info;

        public static class InfoBean {

            /**
             * An int here, while TeacherListResponse holds user_id as a String.
             */
            public int user_id;
            public String user_name;
            public String real_name;
            public int user_type;
            public String class_id;
            public String email;
            public String class_name;
        }
    }
}
