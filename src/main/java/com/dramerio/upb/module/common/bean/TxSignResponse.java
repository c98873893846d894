/*
 * Response body carrying temporary credentials under data.credentials (a session token, a secret
 * id and a secret key) alongside data.expiredTime.
 */
package com.dramerio.upb.module.common.bean;

import com.dramerio.upb.net.BaseResponse;

public class TxSignResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public CredentialsBean credentials;
        public long expiredTime;

        public static class CredentialsBean {
            public String sessionToken;
            public String tmpSecretId;
            public String tmpSecretKey;
        }
    }


}
