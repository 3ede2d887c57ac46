// Stand-in for Play Services analytics' GoogleAnalytics (shrunk name e): the shared instance that
// makes trackers and records which activities started and stopped.
package com.google.android.gms.a;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class e {
    private static e instance;

    // class names of the activities reported started (a(Activity)) and stopped (c(Activity)), in order
    public final List<String> startedActivities = new CopyOnWriteArrayList<String>();
    public final List<String> stoppedActivities = new CopyOnWriteArrayList<String>();

    // the shared instance
    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    // a new tracker for the given configuration resource
    public p a(int configResId) {
        return new p();
    }

    // screen start
    public void a(Activity activity) {
        startedActivities.add(activity.getClass().getName());
    }

    // screen stop
    public void c(Activity activity) {
        stoppedActivities.add(activity.getClass().getName());
    }
}
