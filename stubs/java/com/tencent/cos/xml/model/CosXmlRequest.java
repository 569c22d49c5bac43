// Stand-in for an object storage request on one object of a bucket.
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {
    private final String mBucket;
    private final String mCosPath;

    protected CosXmlRequest(String bucket, String cosPath) {
        mBucket = bucket;
        mCosPath = cosPath;
    }

    public String getBucket() {
        return mBucket;
    }

    public String getCosPath() {
        return mCosPath;
    }
}
