/*
 * Settings screen built from R.xml.preference_dependencies. It wires click handlers for widget
 * colour resets, log clearing and the about entry, and it keeps logging and the wear source from
 * being on together. While the fragment is resumed, each preference change checks for existing
 * BaroService (request code 1234) and WService (5678) intents. Depending on the key, it then
 * schedules, reschedules or cancels their alarms, turns the other source off, starts a
 * WearStopSender, or stores unit bounds. The ad fields are shared with AdToggleClickListener and
 * AdToggleToast through handler.
 */
package caldezo.barotool.barotool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;

import caldezo.barotool.barotool.services.BaroService;
import caldezo.barotool.barotool.services.WService;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        com.google.android.gms.common.api.j, com.google.android.gms.common.api.k {

    /**
     * Read only in onCreate; when logging is later switched off, the wear entry is re-enabled only
     * if this was true.
     */
    boolean wearSourceEnabled;
    boolean localSourceEnabled;
    Preference wearSourcePref;
    Preference logPref;
    private int logInterval;
    /**
     * The ads value last announced; AdToggleToast shows a toast only while it differs from
     * adEnabled.
     */
    boolean adWasEnabled;
    int adTapCount = 0;
    Handler handler = new Handler();
    /**
     * Zero means no tap window is open.
     */
    long lastTapTime = 0;
    boolean adEnabled = true;
    /**
     * A single shared instance, so removeCallbacks can drop a pending reset before a new one is
     * posted.
     */
    Runnable adToggleRunnable = new AdToggleToast(this);

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_dependencies);


        Preference myPrefClean1 = findPreference("clear_button_widget1");
        Preference myPrefClean2 = findPreference("clear_button_widget2");
        // Unlike pref_about below, these lookups are not null-checked, so the XML must define both
        // keys.
        myPrefClean1.setOnPreferenceClickListener(new WidgetOneResetListener(this));
        myPrefClean2.setOnPreferenceClickListener(new WidgetTwoResetListener(this));



        Preference myPref = findPreference("clear_button");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
        // Defaults to true, so ads count as on until the key is written false.
        adEnabled = prefs.getBoolean("pref_ad_active", true);
        // Because both flags start equal, AdToggleToast stays silent until a tap run changes
        // adEnabled.
        adWasEnabled = adEnabled;
        myPref.setOnPreferenceClickListener(new ClearLogClickListener(this));

        Preference about = findPreference("pref_about");
        if (about != null)
            about.setOnPreferenceClickListener(new AdToggleClickListener(this));

        wearSourceEnabled = prefs.getBoolean("pref_wear_source_enabled", false);
        localSourceEnabled = prefs.getBoolean("pref_local_source_enabled", false);

        wearSourcePref = findPreference("pref_wear_source");
        // The wear entry is disabled when its source is off or when logging is on (default true),
        // so the two cannot both be chosen from this screen.
        if (!wearSourceEnabled)
            wearSourcePref.setEnabled(false);

        boolean logEnabled = prefs.getBoolean("pref_log", true);
        if (logEnabled)
            wearSourcePref.setEnabled(false);

        logPref = findPreference("pref_log");
        if (!localSourceEnabled)
            logPref.setEnabled(false);
    }

    @Override
    public void onPause()
    {
        // Unregistering here and registering in onResume limit reactions to while the screen is
        // visible; changes made while paused never reach onSharedPreferenceChanged.
        this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Empty bodies required by the implemented interfaces; calling them does nothing.
     */
    @Override
    public void a(Bundle bundle)
    {

    }

    @Override
    public void a(ConnectionResult connectionResult) {

    }

    @Override
    public void a(int i) {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Stored as a string of seconds with default "300". It is parsed on every change, whatever
        // the key, and a non-numeric value throws NumberFormatException.
        logInterval = Integer.parseInt(sharedPreferences.getString("pref_log_int", "300"));

        boolean alreadyRunning = true;
        // FLAG_NO_CREATE returns null instead of creating an intent, so this tests whether a
        // BaroService intent with code 1234 already exists. That test stands for the alarm being
        // scheduled, so the Intent and code must match those used when scheduling.
        if (PendingIntent.getService(this.getActivity().getApplicationContext(), 1234, new Intent(this.getActivity().getApplicationContext(), BaroService.class), PendingIntent.FLAG_NO_CREATE) == null)
            alreadyRunning = false;

        boolean wAlreadyRunning = true;
        if (PendingIntent.getService(this.getActivity().getApplicationContext(), 5678, new Intent(this.getActivity().getApplicationContext(), WService.class), PendingIntent.FLAG_NO_CREATE) == null)
            wAlreadyRunning = false;


        // Turning the wear source on forces logging off. If logging was on, the commit calls this
        // method again with key pref_log, and that call's off branch cancels existing logging
        // alarms.
        if (key.equals("pref_wear_source")) {
            if (sharedPreferences.getBoolean("pref_wear_source", false))
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
                SharedPreferences.Editor prefsEdit = prefs.edit();

                prefsEdit.putBoolean("pref_log",false);
                prefsEdit.commit();
                logPref.setEnabled(false);

            }
            else
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
                // "NULL" marks that no device is stored and is compared ignoring case; without a
                // device, no stop sender starts.
                String nodeName = prefs.getString("connected_wear_device", "NULL");
                logPref.setEnabled(true);
                if (!nodeName.equalsIgnoreCase("NULL"))
                {
                    // The node lookup and the send run on the new thread rather than this
                    // callback's; the payload is empty.
                    new WearStopSender(this, nodeName, "/PT.ASK.PRESSURE.STOP", "").start();
                }

            }

        }

        if (key.equals("pref_log")) {

            boolean logEnabled = sharedPreferences.getBoolean("pref_log", true);
            if (logEnabled)
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
                SharedPreferences.Editor prefsEdit = prefs.edit();
                // This is written now but committed only after the stop sender starts. If the wear
                // source was on, that commit calls this method with key pref_wear_source, and its
                // off branch starts a second stop sender.
                prefsEdit.putBoolean("pref_wear_source",false);
                wearSourcePref.setEnabled(false);

                String nodeName = prefs.getString("connected_wear_device", "NULL");
                if (!nodeName.equalsIgnoreCase("NULL"))
                {
                    new WearStopSender(this, nodeName, "/PT.ASK.PRESSURE.STOP", "").start();
                }

                prefsEdit.commit();
                AlarmManager alarmMgr = (AlarmManager) this.getActivity().getSystemService(Context.ALARM_SERVICE);
                Intent intentTemp = new Intent(this.getActivity().getApplicationContext(), BaroService.class);
                // FLAG_UPDATE_CURRENT yields a PendingIntent matching the one tested above, so
                // scheduling again replaces the earlier alarm rather than adding one. The first
                // run is now, and the alarm repeats every logInterval*1000 ms; for example, 300
                // gives 300000 ms.
                PendingIntent launchIntent =  PendingIntent.getService(this.getActivity().getApplicationContext(), 1234, intentTemp,PendingIntent.FLAG_UPDATE_CURRENT);
                // The interval product is int arithmetic, so values above 2147483 seconds wrap
                // before reaching the long parameter.
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        (logInterval * 1000), launchIntent);


                // WService never repeats more often than every 30 minutes: 3600 s gives 3600000
                // ms, while 300 s takes the else branch and gets a fixed 1800000 ms.
                if (logInterval>=1800)
                {
                    AlarmManager wearAlarmMgr = (AlarmManager) this.getActivity().getSystemService(Context.ALARM_SERVICE);
                    Intent wearIntentTemp = new Intent(this.getActivity().getApplicationContext(), WService.class);
                    PendingIntent wearLaunchIntent =  PendingIntent.getService(this.getActivity().getApplicationContext(), 5678, wearIntentTemp,PendingIntent.FLAG_UPDATE_CURRENT);
                    wearAlarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis(),
                            (logInterval * 1000), wearLaunchIntent);


                }
                else
                {
                    AlarmManager wearAlarmMgr = (AlarmManager) this.getActivity().getSystemService(Context.ALARM_SERVICE);
                    Intent wearIntentTemp = new Intent(this.getActivity().getApplicationContext(), WService.class);
                    PendingIntent wearLaunchIntent =  PendingIntent.getService(this.getActivity().getApplicationContext(), 5678, wearIntentTemp,PendingIntent.FLAG_UPDATE_CURRENT);
                    wearAlarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis(),
                            1800000L, wearLaunchIntent);

                }

            }
            else
            {
                if (wearSourceEnabled)
                    wearSourcePref.setEnabled(true);
            }
            if (!logEnabled)
            {
                // Cancel runs only when the lookup found an intent; the PendingIntent built here
                // equals the scheduled one, which is what cancel matches on.
                if (alreadyRunning)
                {
                    AlarmManager alarmMgr = (AlarmManager) this.getActivity().getSystemService(Context.ALARM_SERVICE);
                    Intent intentTemp = new Intent(this.getActivity().getApplicationContext(), BaroService.class);
                    PendingIntent launchIntent =  PendingIntent.getService(this.getActivity().getApplicationContext(), 1234, intentTemp,PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmMgr.cancel(launchIntent);

                }
            }

            if (!logEnabled)
            {
                if (wAlreadyRunning)
                {
                    AlarmManager alarmMgr = (AlarmManager) this.getActivity().getSystemService(Context.ALARM_SERVICE);
                    Intent intentTemp = new Intent(this.getActivity().getApplicationContext(), WService.class);
                    PendingIntent launchIntent =  PendingIntent.getService(this.getActivity().getApplicationContext(), 5678, intentTemp,PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmMgr.cancel(launchIntent);

                }
            }

        }
        if (key.equals("pref_log_int")) {


            // Only an existing BaroService alarm is rescheduled; with logging off, the new
            // interval is just stored and takes effect when logging is next switched on.
            if (alreadyRunning)
            {

                AlarmManager alarmMgr = (AlarmManager) this.getActivity().getSystemService(Context.ALARM_SERVICE);
                Intent intentTemp = new Intent(this.getActivity().getApplicationContext(), BaroService.class);
                PendingIntent launchIntent =  PendingIntent.getService(this.getActivity().getApplicationContext(), 1234, intentTemp,PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.cancel(launchIntent);
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        (logInterval * 1000), launchIntent);

            }


            // WService is rescheduled only if its alarm already existed; below 1800 s it keeps its
            // previous schedule.
            if (wAlreadyRunning && logInterval>=1800)
            {

                AlarmManager alarmMgr = (AlarmManager) this.getActivity().getSystemService(Context.ALARM_SERVICE);
                Intent intentTemp = new Intent(this.getActivity().getApplicationContext(), WService.class);
                PendingIntent launchIntent =  PendingIntent.getService(this.getActivity().getApplicationContext(), 5678, intentTemp,PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.cancel(launchIntent);
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        (logInterval * 1000), launchIntent);

            }

        }


        // Stores a lower bound and range for the chosen unit; a unit string matching no branch
        // leaves the editor empty, and the commit writes nothing.
        if (key.equals("pref_Units"))
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
            SharedPreferences.Editor prefsEdit = prefs.edit();

            if (sharedPreferences.getString("pref_Units","hPa").equalsIgnoreCase("hPa"))  {
                // Writing pref_Units back with the value it already holds is not a change, so it
                // does not call this method again for that key. The two int keys can trigger new
                // calls, but those match no branch.
                prefsEdit.putString("pref_Units", sharedPreferences.getString("pref_Units","hPa"));
                prefsEdit.putInt("pref_units_minvalue",950);
                prefsEdit.putInt("pref_units_range",80);
            }
            if (sharedPreferences.getString("pref_Units","hPa").equalsIgnoreCase("mmHg"))  {
                prefsEdit.putString("pref_Units", sharedPreferences.getString("pref_Units","hPa"));
                prefsEdit.putInt("pref_units_minvalue",710);
                prefsEdit.putInt("pref_units_range",80);
            }
            if (sharedPreferences.getString("pref_Units","hPa").equalsIgnoreCase("psi"))  {
                prefsEdit.putString("pref_Units", sharedPreferences.getString("pref_Units","hPa"));
                prefsEdit.putInt("pref_units_minvalue",13);
                prefsEdit.putInt("pref_units_range",3);
            }
            if (sharedPreferences.getString("pref_Units","hPa").equalsIgnoreCase("inHg"))  {
                prefsEdit.putString("pref_Units", sharedPreferences.getString("pref_Units","hPa"));
                prefsEdit.putInt("pref_units_minvalue",28);
                prefsEdit.putInt("pref_units_range",5);
            }

            prefsEdit.commit();


        }




    }

}
