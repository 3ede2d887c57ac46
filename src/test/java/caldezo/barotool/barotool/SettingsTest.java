/*
 * Checks the settings screen and its listeners: opening from MainActivity's menu, and a unit
 * change that moves the gauge. It also covers resetting widget colours, logging that schedules and
 * cancels repeating alarms for BaroService and WService, and switching the watch source. The rest
 * is clearing the log after confirmation, a hidden ads toggle on About, and a storm-threshold row
 * whose value WService uses. tap clicks a row and idles; every finds an alarm's interval by
 * service class; sent waits for a message from another thread. o.sentMessages is cleared before
 * each test and node "watch1" is disconnected after it.
 */
package caldezo.barotool.barotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.gms.wearable.o;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import caldezo.barotool.barotool.services.BaroService;
import caldezo.barotool.barotool.services.WService;
import caldezo.barotool.barotool.widgets.AnalogView;

/** The settings screen, opened from the menu, and the branches of its listeners. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * The default preference store, the same one the fragment writes to.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void noMessages() {
        o.sentMessages.clear();
    }

    @After
    public void noWatch() {
        o.disconnectNode("watch1");
    }

    static SettingsFragment fragment(SettingsActivity activity) {
        // SettingsActivity puts the fragment in android.R.id.content, so it is looked up there.
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static void tap(SettingsFragment settings, String key) {
        // Acts like a user tap: a list or text row opens its dialog, and a checkbox row toggles.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    // repeat interval of the alarm that starts the service, 0 when none is scheduled
    long every(Class<?> service) {
        // Matches the class name in the intent saved with each alarm's pending intent; the first
        // match's interval, in milliseconds, is returned.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) return alarm.interval;
        return 0;
    }

    // the stop message, sent from WearStopSender's own thread
    static o.SentMessage sent() throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 seconds, and returns the first message, or null
        // if none came.
        for (int i = 0; i < 250 && o.sentMessages.isEmpty(); i++) Thread.sleep(20);
        return o.sentMessages.isEmpty() ? null : o.sentMessages.get(0);
    }

    @Test
    public void opensFromMenuAndUnitChangeMovesGauge() throws InterruptedException {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors).addSensor(barometer);
        // setup runs create, start and resume; the sensor is added first so the activity registers
        // for it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(barometer)
                .setValues(new float[]{1013.2f}).setTimestamp(1).build());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // the main screen's watch check runs on its own thread and ends by scheduling the alarms
        for (int i = 0; i < 250 && every(WService.class) == 0; i++) Thread.sleep(20);

        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // The settings screen is reached only through the intent the menu click started.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused and stopped so it can later be restarted, as on returning from
        // settings.
        main.pause().stop();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsFragment settings = fragment(screen.get());
        for (String key : new String[]{"clear_button_widget1", "clear_button_widget2", "clear_button", "pref_about", "pref_wear_source", "pref_log"})
            assertNotNull(key, settings.findPreference(key));

        tap(settings, "pref_Units");
        // Item 1 of the units list is mmHg; choosing it also writes the gauge minimum 710 and
        // range 80.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("mmHg", prefs.getString("pref_Units", ""));
        assertEquals(710, prefs.getInt("pref_units_minvalue", 0));
        assertEquals(80, prefs.getInt("pref_units_range", 0));

        // Each reset row writes the default colours back into the widget preferences.
        tap(settings, "clear_button_widget1");
        tap(settings, "clear_button_widget2");
        assertEquals(app.getColor(R.color.default_bg), prefs.getInt("w1_bg_color", 0));
        assertEquals(app.getColor(R.color.default_w2_unfin_circle), prefs.getInt("w2_circle_unfinished_color", 0));
        assertEquals(app.getColor(R.color.default_w2_fin_circle), prefs.getInt("w2_circle_finished_color", 0));

        screen.pause().stop().destroy();
        // Restart and resume make MainActivity read the new preferences.
        main.restart().resume();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        AnalogView gauge = main.get().findViewById(R.id.AnalogBar);
        assertEquals("mmHg", gauge.logoText);
        assertEquals(710, gauge.minValue);
        // 1013.2 hPa × 0.750061505 is about 759.96 mmHg, which is 49.96 above minValue 710.
        assertEquals(759.96, gauge.getSpeed() + gauge.minValue, 0.05);
    }

    @Test
    public void loggingSchedulesBothAlarmsWithThirtyMinuteFloorAndCancelsThem() throws InterruptedException {
        // A connected watch with the wear source enabled keeps the wear row active.
        o.connectNode("watch1", "Watch");
        prefs.edit().putBoolean("pref_local_source_enabled", true).putBoolean("pref_wear_source_enabled", true)
                .putBoolean("pref_log", false).putString("connected_wear_device", "watch1").commit();
        SettingsFragment settings = fragment(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        assertTrue(settings.wearSourcePref.isEnabled());

        // Logging on schedules BaroService every 300000 ms and WService every 1800000 ms. Per the
        // test's name, thirty minutes is WService's floor.
        tap(settings, "pref_log");
        assertEquals(300000, every(BaroService.class));
        assertEquals(1800000, every(WService.class));
        // Turning logging on also disables and clears the wear source and sends the stop path to
        // the watch.
        assertFalse(settings.wearSourcePref.isEnabled());
        assertFalse(prefs.getBoolean("pref_wear_source", true));
        assertEquals("/PT.ASK.PRESSURE.STOP", sent().path);

        ((ListPreference) settings.findPreference("pref_log_int")).setValue("3600");
        assertEquals(3600000, every(BaroService.class));
        assertEquals(3600000, every(WService.class));

        // The second tap turns logging off and cancels both alarms, so every returns 0.
        tap(settings, "pref_log");
        assertEquals(0, every(BaroService.class));
        assertEquals(0, every(WService.class));
        assertTrue(settings.wearSourcePref.isEnabled());
    }

    @Test
    public void watchSourceTurnsLoggingOffAndStopsTheWatch() throws InterruptedException {
        o.connectNode("watch1", "Watch");
        prefs.edit().putBoolean("pref_local_source_enabled", true).putBoolean("pref_wear_source_enabled", true)
                .putBoolean("pref_log", false).putString("connected_wear_device", "watch1").commit();
        SettingsFragment settings = fragment(Robolectric.buildActivity(SettingsActivity.class).setup().get());

        // Turning the watch source on turns logging off and disables its row, but sends no
        // message.
        tap(settings, "pref_wear_source");
        assertFalse(prefs.getBoolean("pref_log", true));
        assertFalse(settings.logPref.isEnabled());
        assertTrue(o.sentMessages.isEmpty());

        // Turning it off enables the log row again and sends the stop path to the node in
        // connected_wear_device.
        tap(settings, "pref_wear_source");
        assertTrue(settings.logPref.isEnabled());
        o.SentMessage stop = sent();
        assertEquals("watch1", stop.nodeId);
        assertEquals("/PT.ASK.PRESSURE.STOP", stop.path);
    }

    @Test
    public void clearLogEmptiesTableOnlyAfterOk() {
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("time", "1700000000");
        row.put("value", "1013.2");
        db.insert("data", null, row);
        // Two identical rows, so the count shows whether anything was deleted.
        db.insert("data", null, row);
        SettingsFragment settings = fragment(Robolectric.buildActivity(SettingsActivity.class).setup().get());

        tap(settings, "clear_button");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Showing the dialog alone deletes nothing; only OK clears the table.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "data"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "data"));
    }

    @Test
    public void moreThanTenAboutTapsFlipAdsAndToast() {
        SettingsFragment settings = fragment(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        // Ten taps leave pref_ad_active at its default of true and show no toast; the idle lets
        // any delayed step run.
        for (int i = 0; i < 10; i++) tap(settings, "pref_about");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(prefs.getBoolean("pref_ad_active", true));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Eleven taps flip ads off and show the toast; the next eleven flip them back on.
        for (int i = 0; i < 11; i++) tap(settings, "pref_about");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(prefs.getBoolean("pref_ad_active", true));
        assertEquals("Ads turned off", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 11; i++) tap(settings, "pref_about");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(prefs.getBoolean("pref_ad_active", false));
        assertEquals("Ads turned on", ShadowToast.getTextOfLatestToast());
    }

    // opens the threshold row, types into its field and presses OK; gives what the field showed
    static String enterThreshold(SettingsFragment settings, String typed) {
        tap(settings, "pref_sa_thold");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the EditText itself.
        EditText field = (EditText) shadowOf(dialog).getView();
        String shown = field.getText().toString();
        field.setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return shown;
    }

    @Test
    public void stormThresholdRowStoresAFloatThatTheStormWatchUses() {
        // Aligns the shadow clock with the wall-clock time used for the row timestamps below.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the last hour falls 1.65 in steps of 0.15
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // Twelve rows, each 320 s older and 0.15 higher: the newest is 1011.0 and the oldest is
        // 1012.65 at 3520 s, so the last hour falls 1.65.
        for (int k = 0; k <= 11; k++)
            db.execSQL("INSERT INTO data (time, value) VALUES (?, ?)",
                    new Object[]{String.valueOf(System.currentTimeMillis() / 1000 - k * 320), String.valueOf(1011.0 + 0.15 * k)});
        prefs.edit().putBoolean("pref_local_source_enabled", true).putBoolean("pref_log", false).commit();
        SettingsFragment settings = fragment(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        // Logging on schedules WService; its alarm intent is reused to start the service as the
        // alarm would.
        tap(settings, "pref_log");
        Intent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .map(a -> shadowOf(a.operation).getSavedIntent()).filter(i -> i.getComponent().getClassName().endsWith(".WService")).findFirst().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(WService.class, alarm).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // A fall of 1.65 is below the default threshold of 2.0, so no notification with id 1 is
        // posted.
        assertNull(shadowOf(notifications).getNotification(1));

        // an emptied field or a non-number stores nothing; the dialog shows the stored value
        assertEquals("2.0", enterThreshold(settings, ""));
        assertFalse(prefs.contains("pref_sa_thold"));
        // The dialog still shows the default 2.0, because the empty entry stored nothing.
        assertEquals("2.0", enterThreshold(settings, "1.5"));
        assertEquals(1.5f, prefs.getFloat("pref_sa_thold", 0), 0);
        assertEquals("1.5", enterThreshold(settings, "x"));
        assertEquals(1.5f, prefs.getFloat("pref_sa_thold", 0), 0);

        // With the threshold at 1.5, the 1.65 fall passes: w_index becomes 6 and notification 1 is
        // posted.
        Robolectric.buildService(WService.class, alarm).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(6, prefs.getInt("w_index", 0));
        assertNotNull(shadowOf(notifications).getNotification(1));
    }
}
