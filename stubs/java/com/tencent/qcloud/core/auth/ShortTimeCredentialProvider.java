// Stand-in for the cloud SDK's provider of a fixed key pair valid for a given number of seconds.
package com.tencent.qcloud.core.auth;

public class ShortTimeCredentialProvider implements QCloudCredentialProvider {
    private final String mSecretId;
    private final String mSecretKey;
    private final long mDuration;

    public ShortTimeCredentialProvider(String secretId, String secretKey, long duration) {
        mSecretId = secretId;
        mSecretKey = secretKey;
        mDuration = duration;
    }

    @Override
    public QCloudLifecycleCredentials getCredentials() {
        long now = System.currentTimeMillis() / 1000;
        return new QCloudLifecycleCredentials(mSecretId, mSecretKey, now, now + mDuration);
    }
}
