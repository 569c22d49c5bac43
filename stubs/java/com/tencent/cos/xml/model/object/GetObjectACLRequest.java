// Stand-in for the object storage read of an object's access list.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetObjectACLRequest extends CosXmlRequest {
    public GetObjectACLRequest(String bucket, String cosPath) {
        super(bucket, cosPath);
    }
}
