/*
 * Finds the Activity behind a Context and switches it between normal and full-screen display. Both
 * showActionBar and hideActionBar go through setFullScreen. It hides or shows the support
 * ActionBar when the activity is an AppCompatActivity that has one, then sets or clears the
 * window's FLAG_FULLSCREEN.
 */
package com.tencent.liteav.demo.superplayer.model.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 全屏切换时用到的 Activity / ActionBar 工具
 */
public class NiceUtil {

    public static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // Wrapper contexts are unwrapped one base context at a time until an Activity or a
        // non-wrapper is reached. An Application context therefore ends in null.
        if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * 显示 ActionBar 并退出窗口全屏
     */
    public static void showActionBar(Context context) {
        setFullScreen(context, false);
    }

    /**
     * 隐藏 ActionBar 并让窗口全屏
     */
    public static void hideActionBar(Context context) {
        setFullScreen(context, true);
    }

    private static void setFullScreen(Context context, boolean fullScreen) {
        Activity activity = scanForActivity(context);
        // With no Activity there is no window or action bar to change, so the call does nothing.
        if (activity == null) {
            return;
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
            if (ab != null) {
                // With the animation off, the bar appears or disappears immediately instead of
                // animating.
                ab.setShowHideAnimationEnabled(false);
                if (fullScreen) {
                    ab.hide();
                } else {
                    ab.show();
                }
            }
        }
        if (fullScreen) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
