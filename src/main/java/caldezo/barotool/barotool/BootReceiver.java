/*
 * Schedules the two periodic services on demand, reading the settings each time a broadcast
 * arrives. A FLAG_NO_CREATE lookup with the same request code and intent returns a PendingIntent
 * only if a matching one exists, which is used to skip an alarm already scheduled. Both alarms
 * start immediately and are inexact, so the system may shift them.
 */
package caldezo.barotool.barotool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import caldezo.barotool.barotool.services.BaroService;
import caldezo.barotool.barotool.services.WService;

public class BootReceiver extends BroadcastReceiver {

    boolean loggingEnabled;
    boolean notifyEnabled;
    int logIntervalSec;

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        loggingEnabled = prefs.getBoolean("pref_log", true);
        // The interval is stored as a string of seconds; a non-numeric value throws
        // NumberFormatException.
        logIntervalSec = Integer.parseInt(prefs.getString("pref_log_int", "30"));
        notifyEnabled = prefs.getBoolean("pref_sa_notif", true);

        boolean alarmUp = (PendingIntent.getService(context, 1234, new Intent(context, BaroService.class),
            PendingIntent.FLAG_NO_CREATE) != null);

        // The weather-service check uses its own request code so that the two lookups do not match
        // each other.
        boolean alarmUp2 = (PendingIntent.getService(context, 5678, new Intent(context, WService.class),
            PendingIntent.FLAG_NO_CREATE) != null);

        // Schedules BaroService at the logging interval if no alarm exists yet
        if (!alarmUp && loggingEnabled) {

            AlarmManager aHour = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            PendingIntent pi= PendingIntent.getService(context, 1234, new Intent(context, BaroService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

            // Seconds become milliseconds: the default 30 gives 30000.
            aHour.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), (logIntervalSec * 1000), pi);
        }

        // Schedules WService every 30 minutes if no alarm exists yet
        if (!alarmUp2 && loggingEnabled && notifyEnabled) {

            AlarmManager aHour = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            PendingIntent pi= PendingIntent.getService(context, 5678, new Intent(context, WService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

            // 30 * 60000 = 1800000 ms, which is half an hour.
            aHour.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), (30 * 60000), pi);
        }
    }
}
