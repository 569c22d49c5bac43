/*
 * Signs COS requests with the temporary secret id, key and session token held in the given
 * CosSecret, valid between its start and expiry times.
 */
package com.raltarix.meiyu.littledance.utils;

import com.raltarix.meiyu.littledance.common.CosSecret;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

/**
 * 用服务器下发的临时密钥签名 COS 请求
 */
public class CosCredentialProvider extends BasicLifecycleCredentialProvider {

    private final CosSecret mSecret;

    public CosCredentialProvider(CosSecret secret) {
        mSecret = secret;
    }

    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() {
        return new SessionQCloudCredentials(mSecret.getTmpSecretId(), mSecret.getTmpSecretKey(),
                mSecret.getToken(), mSecret.getStartTime(), mSecret.getExpiredTime());
    }
}
