// Stand-in for the analytics SDK's configuration entry (analytics is not rebuilt: calls are only logged).
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean sLogEnabled;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        log("init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void log(String msg) {
        if (sLogEnabled) {
            android.util.Log.d("UMConfigure", msg);
        }
    }
}
