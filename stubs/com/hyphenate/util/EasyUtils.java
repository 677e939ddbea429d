/** Stand-in for the chat SDK's app-state helper (no server can be had here): asks the activity manager. */
package com.hyphenate.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EasyUtils {

    private static ActivityManager.RunningTaskInfo topTask(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0);
    }

    /** Whether the top task holds only one activity. */
    public static boolean isSingleActivity(Context context) {
        ActivityManager.RunningTaskInfo task = topTask(context);
        return task != null && task.numActivities == 1;
    }
}
