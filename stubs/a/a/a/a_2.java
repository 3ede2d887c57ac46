// Stand-in for the rate dialog library's monitor (shrunk name a): counts launches in
// SharedPreferences and shows a Rate / Later / No dialog once enough have passed. It opens no store.
package a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class a_2 {

    private static final String PREF_LAUNCHES = "rate_launch_times";
    private static a_2 instance;

    private Context context;
    private boolean alwaysShow = false;
    private int launchTimes = 10;
    private f listener;

    private a_2() {
    }

    // The shared monitor; it keeps the latest application context.
    public static a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    // Show on every launch.
    public a_2 a(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    // Launches before the dialog shows.
    public a_2 a(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public a_2 a(f listener) {
        this.listener = listener;
        return this;
    }

    // Counts this launch.
    public void a() {
        SharedPreferences prefs = prefs();
        prefs.edit().putInt(PREF_LAUNCHES, prefs.getInt(PREF_LAUNCHES, 0) + 1).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
    }

    // Shows the dialog if the launch count has reached the set number, or always-show is on.
    public static void a(Activity activity) {
        final a_2 monitor = a((Context) activity);
        if (!monitor.alwaysShow && monitor.prefs().getInt(PREF_LAUNCHES, 0) < monitor.launchTimes) {
            return;
        }
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (monitor.listener != null) {
                    monitor.listener.a(which);
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, would you take a moment to rate it?")
                .setPositiveButton("Rate", click)
                .setNeutralButton("Later", click)
                .setNegativeButton("No", click)
                .show();
    }
}
