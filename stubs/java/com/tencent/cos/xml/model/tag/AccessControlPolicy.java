// Stand-in for the object storage access list: grants, each to a grantee named by URI or id.
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class AccessControlPolicy {
    public AccessControlList accessControlList = new AccessControlList();

    public static class AccessControlList {
        public List<Grant> grants = new ArrayList<>();
    }

    public static class Grant {
        public Grantee grantee;
    }

    public static class Grantee {
        public String uri;
    }
}
