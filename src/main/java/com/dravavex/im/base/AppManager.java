/*
 * Keeps one eagerly created list of live activities. BaseActivity adds to it on create and removes
 * from it on destroy, so screens can be closed by class from anywhere.
 */
package com.dravavex.im.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈：记录打开着的 Activity，可以按类关闭
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final List<Activity> activityStack = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    /** 界面创建时入栈 */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 界面销毁时出栈 */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** 关闭该类的所有界面 */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy so entries can be removed from the real list inside the loop. Only
        // exact class matches close; subclasses do not. The later removeActivity from onDestroy
        // then finds nothing left to remove.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }
}
