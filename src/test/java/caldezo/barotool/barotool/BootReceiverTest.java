/*
 * Robolectric tests that broadcast ACTION_BOOT_COMPLETED and inspect the alarms the shadow
 * AlarmManager then holds. boot() turns those alarms into a map from each target service's short
 * class name to its repeat interval, checking along the way that each alarm is RTC_WAKEUP. The
 * tests compare that map across two boots, after the activity's own scheduling, and under
 * different preferences, to show which alarms boot sets and that it replaces rather than adds.
 */
package caldezo.barotool.barotool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** After boot the logging and storm-watch alarms are scheduled again, none twice. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    Application app = RuntimeEnvironment.getApplication();

    // service class name to its alarm's interval, after a boot broadcast
    Map<String, Long> boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Map<String, Long> alarms = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, a.type);
            // If a service has two alarms, the merge function turns its interval into -1, so any
            // duplicate makes the map equality in the tests fail.
            alarms.merge(shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName(), a.interval, (x, y) -> -1L);
        }
        return alarms;
    }

    @Test
    public void bootSchedulesBothAlarmsOnce() {
        // With default settings BaroService repeats every 30000 ms (30 s) and WService every
        // 1800000 ms (30 min). The second boot must give the same map, so boot replaces the
        // earlier alarms instead of stacking new ones.
        assertEquals(Map.of(".services.BaroService", 30000L, ".services.WService", 1800000L), boot());
        assertEquals(Map.of(".services.BaroService", 30000L, ".services.WService", 1800000L), boot());
    }

    @Test
    public void alarmsTheAppSetAreKeptAndSettingsAreFollowed() {
        // The stored 3600 goes with the 3600000 ms intervals expected below, which are 1000 times
        // the stored number.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_log_int", "3600").commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        Robolectric.buildActivity(MainActivity.class).setup();
        // the activity scheduled the storm watch hourly; boot would have set it half-hourly
        assertEquals(Map.of(".services.BaroService", 3600000L, ".services.WService", 3600000L), boot());
    }

    @Test
    public void settingsDecideWhichAlarmsBootSets() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_log", false).commit();
        // With pref_log false the map is empty, so neither alarm is set, whatever pref_sa_notif
        // holds by default.
        assertEquals(Map.of(), boot());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_log", true)
                .putBoolean("pref_sa_notif", false).commit();
        // With logging on and pref_sa_notif off, only the BaroService alarm remains, still at its
        // default 30 s.
        assertEquals(Map.of(".services.BaroService", 30000L), boot());
    }
}
