/*
 * Response model for a list of stores: data holds an int count and the items. Each item carries
 * ids, phones, an int sort value and further phones as an array.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.ArrayList;

public class Store extends BaseResponse {

    public Data data;

    public static class StoresBean {

        public String store_id;
        public String store;
        public String shopowner_phone;
        public String store_phone;
        public int sort;
        public String create_time;
        public String[] more_phone;
    }

    public static class Data {

        public int current_count;
        public ArrayList<StoresBean> items;
    }
}
