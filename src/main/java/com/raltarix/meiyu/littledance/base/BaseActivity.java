/*
 * Base for screens: it registers each activity with AppManager on create and hands it back on
 * destroy. It reports page start and end to analytics under the class's simple name. It also
 * offers helpers for the status bar, a loading dialog and enabling views. The loading view is
 * created lazily and dropped on hide, so each show after a hide builds a new one. getMyselfInfo
 * reads a MySelfInfo stored as JSON through SPUtils.
 */
package com.raltarix.meiyu.littledance.base;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.raltarix.meiyu.littledance.my.model.MySelfInfo;
import com.raltarix.meiyu.littledance.utils.AppManager;
import com.raltarix.meiyu.littledance.utils.SPUtils;
import com.raltarix.meiyu.littledance.utils.StatusBarUtil;
import com.raltarix.meiyu.littledance.view.LoadingView;

/**
 * Base Activity
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 入栈
        AppManager.getAppManager().addActivity(this);
    }

    public void setStatusBar(boolean isUseTransparentStatusBar, boolean isUseBlackFontWithStatusBar) {
        // -1 is passed as the color, which is used only when the status bar is not transparent.
        setStatusBar(isUseTransparentStatusBar, isUseBlackFontWithStatusBar, -1);
    }

    public void setStatusBar(boolean isUseTransparentStatusBar, boolean isUseBlackFontWithStatusBar, int color) {
        // Below API 23 the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isUseTransparentStatusBar) {
                //设置状态栏透明
                StatusBarUtil.transparencyBar(this);
            } else {
                StatusBarUtil.setStatusBarColor(this, color);
            }

            if (isUseBlackFontWithStatusBar) {
                // The dark-font call also receives the transparency flag.
                StatusBarUtil.setLightStatusBar(this, true, isUseTransparentStatusBar);
            }

        }
    }


    /**
     * 是否使用全屏模式
     */
    public boolean isUseFullScreenMode() {
        // Default hook value; this class does not read any of these hooks itself, so they matter
        // only to code that calls them.
        return false;
    }

    /**
     * 是否使用黑色状态栏字体
     */
    public boolean isUseBlackFontWithStatusBar() {
        return true;
    }

    public int getStatusBarColor() {
        // Returns a color resource id, not a resolved color value.
        return android.R.color.white;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Paired with the addActivity call in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onPause() {

        super.onPause();

        // 友盟 页面统计
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onResume() {

        super.onResume();

        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    public void exit() {
        // Delegates to AppManager to finish every activity it has registered.
        AppManager.getAppManager().finishAllActivity();
    }

    public void showLoadingView() {
        if (loadingView == null) {
            loadingView = new LoadingView(this);
        }
        // Clears any text left by the message form and hides the text view before showing.
        loadingView.setText("");
        loadingView.setTextViewVisibility(View.GONE);
        loadingView.show();
    }

    public void showLoadingView(String msg) {
        if (loadingView == null) {
            loadingView = new LoadingView(this);
        }
        loadingView.setText(msg);
        loadingView.setTextViewVisibility(View.VISIBLE);
        loadingView.show();
    }

    public void setLoadingText(String msg) {
        // Does nothing unless a loading view already exists, and does not show it.
        if (loadingView != null) {
            loadingView.setText(msg);
            loadingView.setTextViewVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismisses the view and drops it so that the next show creates a fresh one; with no view
     * present it does nothing.
     */
    public synchronized void hideLoadingView() {
        if (loadingView != null) {
            loadingView.dismiss();
            loadingView = null;
        }
    }

    public static void enable(View view) {
        view.setAlpha(1f);
        view.setEnabled(true);
    }

    public static void unEnable(View view) {
        // Fades the view to 40 percent opacity as well as disabling it; enable restores full
        // opacity.
        view.setAlpha(0.4f);
        view.setEnabled(false);
    }

    public MySelfInfo getMyselfInfo(){
        // Returns null when nothing is stored under key_myself_info or when the stored JSON cannot
        // be parsed.
        String jString = SPUtils.getInstance().getString("key_myself_info");

        if(TextUtils.isEmpty(jString)){
            return null;
        }

        MySelfInfo myselfInfo = null;
        try {
            myselfInfo = new Gson().fromJson(jString,MySelfInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myselfInfo;
    }
}
