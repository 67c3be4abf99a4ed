/*
 * A lazily created, process-wide list of activities. Screens add themselves, and exitApp finishes
 * every one still open and then empties the list.
 */
package com.jaltanix.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的页面, 退出登录时全部关闭
 */
public class SysApplication {
    private static SysApplication instance;
    private final List<Activity> activities = new LinkedList<>();

    private SysApplication() {
    }

    /**
     * synchronized so that two threads cannot each create an instance.
     */
    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭所有记录的页面
     */
    public void exitApp() {
        for (Activity activity : activities) {
            // Skipping activities that are already finishing avoids a second finish when one was
            // added twice or is already closing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after the loop so that finished activities are no longer held.
        activities.clear();
    }
}
