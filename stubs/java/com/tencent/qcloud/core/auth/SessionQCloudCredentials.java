// Stand-in for the cloud SDK's temporary key pair with its session token.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

public class SessionQCloudCredentials extends QCloudLifecycleCredentials {
    private final String mToken;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        super(secretId, secretKey, startTime, expiredTime);
        mToken = token;
    }

    @Override
    public String sign(String method, String path) throws QCloudClientException {
        return super.sign(method, path) + ";" + mToken;
    }
}
