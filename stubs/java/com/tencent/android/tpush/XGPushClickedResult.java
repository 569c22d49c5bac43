// Stand-in for the push service's notification click result.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String mCustomContent;

    XGPushClickedResult(String customContent) {
        mCustomContent = customContent;
    }

    public String getCustomContent() {
        return mCustomContent;
    }
}
