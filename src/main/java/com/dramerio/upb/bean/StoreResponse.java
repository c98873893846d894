/*
 * Response model giving, for each store id, the online and offline counts as ints.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

import java.util.List;

public class StoreResponse extends BaseResponse {
    public Data data;
    public static class Data {
        public List<StoresBean> stores;
        public static class StoresBean {

            public String store_id;
            public int online;
            public int offline;
        }

    }

}
