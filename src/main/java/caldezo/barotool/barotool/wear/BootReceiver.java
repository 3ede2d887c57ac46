/*
 * Reads the logging and wearable-notification preferences, then reschedules two repeating service
 * alarms, one for BaroService and one for WService. For each service it first checks whether a
 * PendingIntent with that service's request code already exists, and it only registers a new alarm
 * when none exists and the preferences allow it. MainActivity checks and schedules with the same
 * request codes and intents, so an alarm created in either place is found by the other. Each alarm
 * is inexact, uses RTC_WAKEUP and fires first at the current time.
 */
package caldezo.barotool.barotool.wear;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import caldezo.barotool.barotool.wear.services.BaroService;
import caldezo.barotool.barotool.wear.services.WService;

public class BootReceiver extends BroadcastReceiver {

    //Settings
    boolean logEnabled;
    /**
     * Interval in seconds. It is kept as a string preference, so it must be parsed; a non-numeric
     * string makes parseInt throw NumberFormatException.
     */
    int logIntervalSeconds;
    boolean notifyEnabled;


    @Override
    public void onReceive(Context context, Intent intent) {

        //Load Preferences
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        logEnabled = prefs.getBoolean("pref_log", true);
        // With the default "30", the BaroService alarm below repeats every 30 * 1000 = 30000 ms.
        logIntervalSeconds = Integer.parseInt(prefs.getString("pref_log_int", "30"));

        notifyEnabled = prefs.getBoolean("pref_sa_notif", true);

        //Are Services Running?
        //Phone Service
        boolean isRunning = (PendingIntent.getService(context, 1234,
                new Intent(context, BaroService.class),
                PendingIntent.FLAG_NO_CREATE) != null);

        //Wearable Service
        boolean isWRunning = (PendingIntent.getService(context, 5678,
                new Intent(context, WService.class),
                PendingIntent.FLAG_NO_CREATE) != null);

        //Do not create new alarms for services that are already scheduled
        if (!isRunning) {
            // if not running AND logging enabled, create alarm for the service
            if (logEnabled){

                AlarmManager alarmManager;
                // A new alarm is only reached when no PendingIntent matched, so an alarm that is
                // already scheduled keeps its period and is not reset.
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(context, BaroService.class);
                // FLAG_UPDATE_CURRENT with request code 1234 and the BaroService intent yields the
                // same PendingIntent that the FLAG_NO_CREATE check looks for. That is how a later
                // check detects this alarm.
                PendingIntent pIntent = PendingIntent
                        .getService(context, 1234, i,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.setInexactRepeating(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        logIntervalSeconds * 1000,
                        pIntent);
            }
        }

        // The wearable alarm needs both logging and notifications to be enabled. Unlike
        // MainActivity, it ignores the logging interval here.
        if (!isWRunning){

            // if not running AND logging && wear notify enabled, create alarm for the service @ 30 mins
            if (logEnabled && notifyEnabled){

                AlarmManager alarmManager;
                //Start Wearable Notify Service
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent ii = new Intent(context, WService.class);
                PendingIntent wpIntent = PendingIntent
                        .getService(context, 5678, ii,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                // 1800 * 1000 = 1800000 ms, so WService starts at once and then roughly every 30
                // minutes.
                alarmManager.setInexactRepeating(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        1800*1000,
                        wpIntent);
            }

        }

    }

}
