/*
 * Keeps one process-wide list of the activities passed to addActivity, so that finishAllActivity
 * can close all of them in one call.
 */
package com.raltarix.meiyu.littledance.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的 Activity 列表, 用于一次全部关闭
 */
public class AppManager {

    private static final AppManager sInstance = new AppManager();
    private final List<Activity> mActivities = new ArrayList<>();

    public static AppManager getAppManager() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void finishActivity(Activity activity) {
        mActivities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishAllActivity() {
        // Loops over a copy, so the list can change while activities are finishing without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
