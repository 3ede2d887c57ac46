/*
 * Checks that the logging alarm, scheduled from the boot broadcast, starts BaroService, which
 * collects barometer readings, stores one filtered and corrected value, announces it and stops.
 * Each test adds the barometer, sets the framework clock to real time and runs AsyncTasks inline,
 * then starts the service and feeds it events. Rows are read back from the data table as one
 * space-separated string. Row times are computed back from now, so the pruning cases can be placed
 * just inside or just outside a history window.
 */
package caldezo.barotool.barotool.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import caldezo.barotool.barotool.DatabaseHelper;

/** The logging alarm starts BaroService, which samples the barometer and stores one row. */
@RunWith(RobolectricTestRunner.class)
public class BaroServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
    SQLiteDatabase db;
    /**
     * Integer division drops the milliseconds before the widening to double, so now is whole
     * seconds.
     */
    double now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() {
        shadowOf(sensors).addSensor(barometer);
        // Time.setToNow reads the framework clock, which Robolectric starts at 1970
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new DatabaseHelper(app).getWritableDatabase();
    }

    BaroService start(Intent intent, float... hPa) {
        // startCommand runs with flags 0 and start id 1, as a single start would.
        BaroService service = Robolectric.buildService(BaroService.class, intent).create().startCommand(0, 1).get();
        for (float v : hPa) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(barometer)
                    .setValues(new float[]{v}).setTimestamp(1).build());
        }
        // Idling lets the service's posted work, such as saving, run before the caller asserts.
        ShadowLooper.idleMainLooper();
        return service;
    }

    String rows() {
        // group_concat yields null on an empty table, which one test asserts.
        return DatabaseUtils.stringForQuery(db, "SELECT group_concat(value, ' ') FROM data", null);
    }

    void row(double secondsAgo, String value) {
        db.execSQL("INSERT INTO data (time, value) VALUES (?, ?)", new Object[]{String.valueOf(now - secondsAgo), value});
    }

    @Test
    public void alarmStartsServiceThatStoresFilteredAverageAndStops() {
        // A history of one hour and a correction of 0.5 hPa.
        prefs.edit().putFloat("pref_user_correction", 0.5f).putString("pref_history", "3600").commit();
        // Two hours old, so it lies outside the one-hour history and is pruned; the row 600 s old
        // stays.
        row(7200, "1010.0");
        row(600, "1012.0");
        // The boot broadcast schedules the alarms; the one aimed at BaroService is picked out
        // below.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName().endsWith(".BaroService")).findFirst().get();
        // the 1020 outlier lies beyond one deviation and is dropped; the ninth reading saves
        BaroService service = start(shadowOf(alarm.operation).getSavedIntent(),
                1012.75f, 1013.25f, 1012.75f, 1013.25f, 1012.75f, 1013.25f, 1013f, 1020f, 1013f);

        // Without 1020, the eight readings sum to 8104 and average 1013.0; adding the 0.5
        // correction gives the stored 1013.5.
        assertEquals("1012.0 1013.5", rows());
        assertEquals(1013.5f, prefs.getFloat("pref_last_value", 0), 0);
        // pref_end_date is in seconds and may differ from now by up to 5 s.
        assertEquals(now, Double.parseDouble(prefs.getString("pref_end_date", "0")), 5);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The data broadcast is expected just before the widget broadcast, so the two are the last
        // ones sent.
        Intent data = sent.get(sent.size() - 2), widget = sent.get(sent.size() - 1);
        assertEquals("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA", data.getAction());
        assertEquals("1013.5", data.getStringExtra("value"));
        assertEquals(prefs.getString("pref_end_date", ""), data.getStringExtra("time"));
        assertEquals("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA_WIDGET", widget.getAction());
        assertEquals("1013.5", widget.getStringExtra("value"));
        // After saving, the service stops itself and no longer listens to the sensor.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(shadowOf(sensors).hasListener(service));
    }

    @Test
    public void equalSamplesAfterTimeoutStoreTheirValue() {
        // a reading of 300 or below is not kept; the 25 s timeout ends the window before eight counts
        start(new Intent(app, BaroService.class), 1013.3f, 250f, 1013.3f, 1013.3f);
        // Nothing is stored yet: 250 is dropped, and three valid readings fall short of the eight
        // needed.
        assertNull(rows());
        // Advancing 25 seconds passes the timeout; the next event then triggers the save.
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(barometer)
                .setValues(new float[]{1000f}).setTimestamp(1).build());
        ShadowLooper.idleMainLooper();
        // The stored value comes from the three equal readings; the 1000 event does not enter it.
        assertEquals("1013.3", rows());
    }

    @Test
    public void autoCorrectionAbsorbsJumpsAndOldRowsArePruned() {
        // One minute older than a week is pruned and one minute younger is kept under the default
        // history.
        row(604800 + 60, "1009.0");
        row(604800 - 60, "1009.5");
        // With a last value of 1013 and a raw reading of 1011, the automatic offset becomes 1013 −
        // 1011 = 2 and the row stores 1013.0.
        prefs.edit().putBoolean("pref_log_autocor", true).putFloat("pref_last_value", 1013f).commit();
        float[] steady = {1011f, 1011f, 1011f, 1011f, 1011f, 1011f, 1011f, 1011f, 1011f};
        start(new Intent(app, BaroService.class), steady);
        // the default week of history drops the older row only
        assertEquals("1009.5 1013.0", rows());
        assertEquals(2f, prefs.getFloat("pref_correct_auto", 0), 0);
        // the same raw reading next time is steady: the offset stays
        start(new Intent(app, BaroService.class), steady);
        assertEquals("1009.5 1013.0 1013.0", rows());
        assertEquals(2f, prefs.getFloat("pref_correct_auto", 0), 0);
        // a move within 0.68 is kept
        start(new Intent(app, BaroService.class), 1011.5f, 1011.5f, 1011.5f, 1011.5f, 1011.5f, 1011.5f, 1011.5f, 1011.5f, 1011.5f);
        // 1011.5 + 2 = 1013.5, a move of 0.5 from the previous 1013.0.
        assertEquals("1009.5 1013.0 1013.0 1013.5", rows());
        // switching it off drops the offset
        prefs.edit().putBoolean("pref_log_autocor", false).commit();
        start(new Intent(app, BaroService.class), steady);
        // With the option off, the raw 1011.0 is stored and the saved offset is reset to 0.
        assertEquals("1009.5 1013.0 1013.0 1013.5 1011.0", rows());
        assertEquals(0f, prefs.getFloat("pref_correct_auto", 1), 0);
    }
}
