// Stand-in for the push service: registration hands out a device token kept in preferences; no messages arrive.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class XGPushManager {
    private static final String PREFS = "xg_push";
    private static final String KEY_TOKEN = "token";
    private static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";

    private XGPushManager() {
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_TOKEN, token).apply();
        }
        String result = token;
        // Success is always posted to the main thread after this method returns, so onFail is
        // never called here, unlike with the real push service.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result, 0));
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).apply();
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(null, 0));
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(EXTRA_CUSTOM_CONTENT)) {
            return null;
        }
        return new XGPushClickedResult(intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
    }
}
