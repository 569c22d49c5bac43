// Stand-in for the analytics SDK's event agent (analytics is not rebuilt: calls are only logged).
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    private static PageMode sPageMode = PageMode.AUTO;
    private static String sUserId;

    public static void setPageCollectionMode(PageMode mode) {
        sPageMode = mode;
    }

    public static void onPageStart(String page) {
        if (sPageMode == PageMode.MANUAL) {
            UMConfigure.log("page start " + page + " user=" + sUserId);
        }
    }

    public static void onPageEnd(String page) {
        if (sPageMode == PageMode.MANUAL) {
            UMConfigure.log("page end " + page);
        }
    }

    /**
     * Only writes a debug log line, and only after UMConfigure.setLogEnabled(true); the analytics
     * SDK records the event for upload.
     */
    public static void onEvent(Context context, String eventId) {
        UMConfigure.log("event " + eventId + " user=" + sUserId);
    }

    public static void onProfileSignIn(String userId) {
        sUserId = userId;
    }

    public static void onProfileSignOff() {
        sUserId = null;
    }

    public static void onKillProcess(Context context) {
        UMConfigure.log("kill process, user=" + sUserId);
    }
}
