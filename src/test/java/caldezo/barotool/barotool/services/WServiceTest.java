/*
 * Runs WService under Robolectric over rows written straight into the data table. It then checks
 * the trend strings and index saved in default SharedPreferences, the result broadcast, the storm
 * notification and wear message, and the trends MainActivity shows. Rows are seeded relative to
 * now with row, and the service is started with run; setUp must come first so the clock, AsyncTask
 * executor and database are ready. The first test enters through the boot broadcast and the alarm
 * it schedules, while the others start the service directly.
 */
package caldezo.barotool.barotool.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.wearable.o;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import caldezo.barotool.barotool.DatabaseHelper;
import caldezo.barotool.barotool.MainActivity;
import caldezo.barotool.barotool.R;

/** The storm-watch alarm starts WService, which derives trends from the stored rows. */
@RunWith(RobolectricTestRunner.class)
public class WServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    SQLiteDatabase db;
    double now;

    @Before
    public void setUp() {
        // Time.setToNow reads the framework clock, which Robolectric starts at 1970
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        now = System.currentTimeMillis() / 1000;
        // AsyncTask background work then runs inline on the calling thread, so run only has to
        // idle the main looper for the results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // sentMessages and disconnectNode are reached through the class o and so are static; they
        // are reset here so one test's messages and connected watch do not leak into the next.
        o.sentMessages.clear();
        o.disconnectNode("watch1");
        db = new DatabaseHelper(app).getWritableDatabase();
    }

    void row(double secondsAgo, double value) {
        db.execSQL("INSERT INTO data (time, value) VALUES (?, ?)", new Object[]{String.valueOf(now - secondsAgo), String.valueOf(value)});
    }

    /**
     * Start id 1 with flags 0; idling the main looper afterwards runs whatever the service posted
     * there before the caller asserts.
     */
    WService run(Intent intent) {
        WService service = Robolectric.buildService(WService.class, intent).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    @Test
    public void alarmStartsServiceThatSavesTrendsAndWarnsOfStorm() throws Exception {
        // the last hour falls 3.0 in steps of 0.25; one row 5 h and one 11 h ago
        for (int k = 0; k <= 12; k++) row(k * 295, 1011.0 + 0.25 * k);
        // 1015.0 at 5 h is the oldest row inside 6 h and 1016.0 at 11 h the oldest inside 12 h,
        // giving 1011 − 1015 = −4.0 and 1011 − 1016 = −5.0.
        row(5 * 3600, 1015.0);
        row(11 * 3600, 1016.0);
        o.connectNode("watch1", "Watch");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // findFirst().get() throws NoSuchElementException, failing the test here, if the boot
        // broadcast scheduled no alarm aimed at WService.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName().endsWith(".WService")).findFirst().get();
        WService service = run(shadowOf(alarm.operation).getSavedIntent());

        // Each trend reads newest::oldest::difference; the oldest row in the hour is k = 12, 12 ×
        // 295 = 3540 s ago at 1014.0, so a spacing of 295 keeps it clear of the 3600 s edge.
        assertEquals("1011.0::1014.0::-3.0", prefs.getString("w_index_1htrend", ""));
        assertEquals("1011.0::1015.0::-4.0", prefs.getString("w_index_6htrend", ""));
        assertEquals("1011.0::1016.0::-5.0", prefs.getString("w_index_12htrend", ""));
        assertEquals(6, prefs.getInt("w_index", 0));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals("caldezo.barotool.barotool.action.ACTION_WSERVICE_SEND_DATA", result.getAction());
        assertEquals(6, result.getIntExtra("w_calc", 0));
        assertTrue(shadowOf(service).isStoppedBySelf());

        String text = app.getString(R.string.notif_storm_text);
        Notification storm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(app.getString(R.string.notif_storm), storm.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, storm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(text, storm.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(storm.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue((storm.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Waits up to 100 × 50 ms = 5 s, since the message may arrive after the main looper has
        // been idled.
        for (int i = 0; i < 100 && o.sentMessages.isEmpty(); i++) Thread.sleep(50);
        assertEquals("/PT.PRESSURE.NOTIF", o.sentMessages.get(0).path);
        assertEquals("Mobile:" + text, new String(o.sentMessages.get(0).data));

        // the gauge's trend rows show what was saved
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("-3.00", ((TextView) activity.findViewById(R.id.textView4)).getText().toString());
        assertEquals("-4.00", ((TextView) activity.findViewById(R.id.textView5)).getText().toString());
        assertEquals("-5.00", ((TextView) activity.findViewById(R.id.textView6)).getText().toString());
    }

    @Test
    public void stepsWithinShortGapsAreRemoved() {
        // a 1.0 step between rows 5 min apart is removed, the one between rows an hour apart stays
        for (int k = 0; k <= 10; k++) row(k * 300, k < 5 ? 1013.0 : 1014.0);
        // The 1.0 step between the rows 1200 s and 1500 s ago lies within 5 min and is removed.
        // The assertions show every older row then reads 1.0 lower, so the hour runs 1013 to 1013.
        // The 2 h row, 70 min past its neighbour so its step is kept, reads 1014, giving a 6 h
        // trend of −1.0.
        row(7200, 1015.0);
        run(new Intent(app, WService.class));
        assertEquals("1013.0::1013.0::0.0", prefs.getString("w_index_1htrend", ""));
        assertEquals("1013.0::1014.0::-1.0", prefs.getString("w_index_6htrend", ""));
    }

    @Test
    public void fewRowsInTheLastHourUseThreeHoursAndALooserThreshold() {
        // three rows in the last hour, nine over three hours falling 4.0 in all
        for (int k = 0; k <= 8; k++) row(k * 1340, 1011.0 + 0.5 * k);
        // Rows 0, 1340 and 2680 s ago fall in the hour; the oldest, 8 × 1340 = 10720 s ago at
        // 1015.0, is still inside 10800 s, so the 1 h key holds the three-hour fall 1011 − 1015 =
        // −4.0.
        WService service = run(new Intent(app, WService.class));
        assertEquals("hour3", service.period);
        assertEquals("1011.0::1015.0::-4.0", prefs.getString("w_index_1htrend", ""));
        // a fall of 4.0 is past the 2.0 threshold but not past 2.5 times it
        assertEquals(1, prefs.getInt("w_index", 0));
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }
}
