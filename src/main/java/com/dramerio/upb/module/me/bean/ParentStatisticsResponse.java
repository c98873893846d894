/*
 * Response model listing the parents of a class: each entry has a parent id, the child's name, the
 * relation, a mobile number, an is_vip int flag and a valid_time string.
 */
package com.dramerio.upb.module.me.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.ArrayList;

public class ParentStatisticsResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public ArrayList<ListBean> list;

        public static class ListBean {
            public String parent_id;
            public String child_name;
            public String relation;
            public String mobile;
            public int is_vip;
            public String valid_time;
        }
    }
}
