/*
 * Response model for per-child statistics: data holds a list where each entry carries a child's id
 * and name, a total count and a VIP count.
 */
package com.dramerio.upb.module.me.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.ArrayList;

public class ClassStatisticsResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public ArrayList<ListBean> list;

        public static class ListBean {
            public String child_id;
            public String child_name;
            public int total;
            public int vip_total;
        }
    }
}
