/*
 * Response model for payment packages: each list entry holds an id, a month count and a price as
 * strings, plus a boolean check field.
 */
package com.dramerio.upb.module.me.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.List;

public class PayListResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {
        public List<ListBean> list;

        public static class ListBean {
            public String package_id;
            public String package_month;
            public String package_price;
            public boolean check;
        }
    }
}
