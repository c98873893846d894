/*
 * Response model for VIP statistics: overall paid and unpaid counts with their percentages as
 * preformatted strings, plus a per-class list of id, name, total and VIP total.
 */
package com.dramerio.upb.module.me.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.ArrayList;

public class VipStatisticsResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public int count_vip;
        /**
         * StatisticsTopRow shows this as-is under the paid count.
         */
        public String count_vip_percent;
        public int count_not_vip;
        public String count_not_vip_percent;
        public ArrayList<ListBean> list;

        public static class ListBean {
            public String class_id;
            public String class_name;
            public int total;
            public int vip_total;
        }
    }
}
