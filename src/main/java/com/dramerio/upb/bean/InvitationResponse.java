/*
 * Response model whose data holds a single secret string.
 */
package com.dramerio.upb.bean;

import com.dramerio.upb.net.BaseResponse;

public class InvitationResponse extends BaseResponse {

    public DataBean data;

    public static class DataBean {

        public String secret;
    }
}
