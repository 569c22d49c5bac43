// Stand-in for the cloud SDK's time-limited key pair; signs requests with HMAC-SHA1.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs with the secret key directly, giving id;start;end;hex HMAC-SHA1 of method, path and time,
 * not the service's q-sign-* form built from a derived sign key.
 */
public class QCloudLifecycleCredentials {
    private final String mSecretId;
    private final String mSecretKey;
    private final long mStartTime;
    private final long mExpiredTime;

    public QCloudLifecycleCredentials(String secretId, String secretKey, long startTime, long expiredTime) {
        mSecretId = secretId;
        mSecretKey = secretKey;
        mStartTime = startTime;
        mExpiredTime = expiredTime;
    }

    public boolean isValid() {
        return System.currentTimeMillis() / 1000 < mExpiredTime;
    }

    public String sign(String method, String path) throws QCloudClientException {
        if (mSecretKey == null || mSecretKey.isEmpty()) {
            throw new QCloudClientException("缺少密钥");
        }
        String time = mStartTime + ";" + mExpiredTime;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(mSecretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal((method.toLowerCase() + "\n" + path + "\n" + time).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(mSecretId + ";" + time + ";");
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new QCloudClientException(e.getMessage());
        }
    }
}
