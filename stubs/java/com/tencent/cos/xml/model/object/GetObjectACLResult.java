// Stand-in for an object's access list as the object storage returns it.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.AccessControlPolicy;

public class GetObjectACLResult extends CosXmlResult {
    public AccessControlPolicy accessControlPolicy;
}
