// Stand-in for the object storage upload of a local file.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class PutObjectRequest extends CosXmlRequest {
    private final String mSrcPath;

    public PutObjectRequest(String bucket, String cosPath, String srcPath) {
        super(bucket, cosPath);
        mSrcPath = srcPath;
    }

    public String getSrcPath() {
        return mSrcPath;
    }
}
