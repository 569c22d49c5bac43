/*
 * Carries a set of temporary storage credentials (session token, temporary secret id and key)
 * together with the bucket, region and time window they apply to. The constructor fills every
 * field, and plain getters and setters expose them; nothing checks the times or derives one field
 * from another.
 */
package com.raltarix.meiyu.littledance.common;

public class CosSecret {
    private String Token;
    private String TmpSecretId;
    private String TmpSecretKey;
    private String Bucket;
    private String Region;
    /**
     * StartTime and ExpiredTime are stored as long, but the constructor and setters take int, so
     * values are widened on the way in and nothing outside the int range can be passed.
     */
    private long StartTime;
    private long ExpiredTime;

    public CosSecret(String mToken, String mTmpSecretId, String mTmpSecretKey, String mBucket, String mRegion,
                     int mStartTime, int mExpiredTime) {

        this.Token = mToken;
        this.TmpSecretId = mTmpSecretId;
        this.TmpSecretKey = mTmpSecretKey;
        this.Bucket = mBucket;
        this.Region = mRegion;
        this.StartTime = mStartTime;
        this.ExpiredTime = mExpiredTime;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getTmpSecretId() {
        return TmpSecretId;
    }

    public void setTmpSecretId(String tmpSecretId) {
        TmpSecretId = tmpSecretId;
    }

    public String getTmpSecretKey() {
        return TmpSecretKey;
    }

    public void setTmpSecretKey(String tmpSecretKey) {
        TmpSecretKey = tmpSecretKey;
    }

    public String getBucket() {
        return Bucket;
    }

    public void setBucket(String bucket) {
        Bucket = bucket;
    }

    public String getRegion() {
        return Region;
    }

    public void setRegion(String region) {
        Region = region;
    }

    public long getStartTime() {
        return StartTime;
    }

    public void setStartTime(int startTime) {
        StartTime = startTime;
    }

    public long getExpiredTime() {
        return ExpiredTime;
    }

    public void setExpiredTime(int expiredTime) {
        ExpiredTime = expiredTime;
    }
}
