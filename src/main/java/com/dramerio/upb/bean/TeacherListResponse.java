/*
 * Response model listing teachers, each with ids, names, email and class, all as strings.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.List;

public class TeacherListResponse extends BaseResponse {

    public List<DataBean> data;

    public static class DataBean {

        public String user_id;
        public String user_name;
        public String real_name;
        public String email;
        public String class_id;
        public String class_name;
    }
}
