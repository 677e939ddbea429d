package com.dravavex.im;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric is the host. It creates ImApplication as the manifest names it, starts the
 * backend stand-in, opens the manifest's launcher activity and prints what the screen shows.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("backend stand-in on 127.0.0.1:" + AppTestSupport.backend().port());
        // getLaunchIntentForPackage returns null when the manifest names no launcher activity, and
        // launch.getComponent() would then throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The unchecked cast holds only if the manifest's launcher class is an Activity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        AppTestSupport.settle();
        System.out.println("=== " + launcher.getSimpleName() + " ===");
        System.out.print(AppTestSupport.screenText(screen));
    }
}
