/*
 * Response model for one page of photos: the paging fields are all strings, and the page's items
 * are in data.
 */
package com.dramerio.upb.bean;

import android.text.TextUtils;

import java.util.List;

public class PhotoList {

    public String current_page;
    public String first_page_url;
    public String from;
    public String last_page;
    public String last_page_url;
    public String next_page_url;
    public String path;
    public String per_page;
    public String prev_page_url;
    public String to;
    public String total;
    public List<DataBean> data;

    public static class DataBean {

        public String id;
        public int b_auto_id;
        public String title;
        public int type;
        public int status;
        public String url;
        public int store_id;
        public int class_id;
        public int create_user_id;
        public String create_time;
        public int update_user_id;
        public String update_time;

        /**
         * Returns the text after the last slash, so a/b/p1.jpg gives p1.jpg. With no slash,
         * lastIndexOf gives -1 and the whole url comes back. A null or empty url gives an empty
         * string.
         */
        public String getUrlKey() {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            int index = url.lastIndexOf("/");
            return url.substring(index + 1);
        }
    }
}
