// Stand-in for the object storage presigned URL request.
package com.tencent.cos.xml.model;

public class PresignedUrlRequest extends CosXmlRequest {
    private String mRequestMethod = "GET";

    public PresignedUrlRequest(String bucket, String cosPath) {
        super(bucket, cosPath);
    }

    public void setRequestMethod(String method) {
        mRequestMethod = method;
    }

    public String getRequestMethod() {
        return mRequestMethod;
    }
}
