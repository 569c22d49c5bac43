/*
 * Sets or clears light status bar mode on the activity's decor view and can lay the content out
 * under the status bar; other visibility flags already set are kept.
 */
package com.tencent.liteav.demo.superplayer;

import android.app.Activity;
import android.view.View;

/**
 * 状态栏样式
 */
public class StatusBarUtil {

    /**
     * @param dark        true：状态栏文字图标为深色
     * @param transparent true：内容延伸到状态栏下
     */
    public static void setLightStatusBar(Activity activity, boolean dark, boolean transparent) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // With transparent false, the layout flags are left as they were, not cleared.
        if (transparent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
