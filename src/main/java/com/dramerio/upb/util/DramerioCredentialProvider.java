package com.dramerio.upb.util;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

/**
 * The storage client's credentials: the temporary key pair and session token that the server
 * handed out (requestTxSign), valid until expiredTime.
 */
public class DramerioCredentialProvider implements QCloudCredentialProvider {
    private final SessionQCloudCredentials mCredentials;

    public DramerioCredentialProvider(String tmpSecretId, String tmpSecretKey, String sessionToken, long expiredTime) {
        mCredentials = new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, expiredTime);
    }

    @Override
    public SessionQCloudCredentials getCredentials() {
        return mCredentials;
    }
}
