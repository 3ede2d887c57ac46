/*
 * Drives MainActivity against the wearable layer in o, whose connected nodes and sentMessages list
 * are static state shared by every test. The first test follows a watch from greeting to data
 * source. The phone sends a hello carrying its pressure, WearListenerService takes the watch's
 * acknowledgement, and after a restart the activity asks the watch for data and shows its reading
 * on the gauge. Connection work runs on a background thread, so await alternates idling the main
 * looper with short sleeps until the expected messages and alarms appear. The other tests check
 * the preference flags written for each combination of sensor and watch, and the error shown when
 * neither is present.
 */
package caldezo.barotool.barotool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.wearable.j;
import com.google.android.gms.wearable.o;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import caldezo.barotool.barotool.services.WearListenerService;
import caldezo.barotool.barotool.widgets.AnalogView;

/** MainActivity on connecting to the watch, and with neither barometer nor watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Marked both Before and After, so a watch left connected or messages left in the list by one
     * test cannot leak into the next.
     */
    @Before
    @After
    public void clearWatch() {
        o.disconnectNode("watch1");
        o.sentMessages.clear();
    }

    Sensor addBarometer() {
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(barometer);
        return barometer;
    }

    // The connection callback that starts NodeCheckRunnable's thread runs on the main looper: run
    // it while waiting for the thread's last effect, then run what the thread posted
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds; the caller's assertions then
        // report what is missing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle after the condition holds runs whatever the thread posted last.
        ShadowLooper.idleMainLooper();
    }

    int alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    String sent(int i) {
        // Joins node, path and payload with spaces, so a sent message can be compared in one line.
        return o.sentMessages.get(i).nodeId + " " + o.sentMessages.get(i).path + " " + new String(o.sentMessages.get(i).data);
    }

    @Test
    public void phoneGreetsNewWatchThenTakesItAsSource() throws Exception {
        Sensor barometer = addBarometer();
        o.connectNode("watch1", "Watch");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The reading arrives after create but before start, so the hello sent below already
        // carries 1013.2.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(barometer).setValues(new float[]{1013.2f}).setTimestamp(1).build());
        controller.start().postCreate(null).resume().visible();
        // Continues only once there is exactly one sent message and two scheduled alarms.
        await(() -> o.sentMessages.size() == 1 && alarms() == 2);
        assertEquals("watch1 /PT.HELLO MOBILE:PRESSURE:1013.2", sent(0));

        WearListenerService service = Robolectric.buildService(WearListenerService.class).create().get();
        service.a(new j("/PT.HELLO.ACK", "watch1", "WEAR:PRESSURE:true".getBytes()));
        // commit rather than apply makes the new preferences visible before the activity is
        // restarted below.
        prefs.edit().putBoolean("pref_log", false).putBoolean("pref_wear_source", true).commit();
        // Cycling through pause, stop, start and resume makes the activity run its start-up path
        // again under the new preferences.
        controller.pause().stop().start().resume();
        await(() -> o.sentMessages.size() == 2 && prefs.contains("connected_wear_device"));
        assertEquals("watch1 /PT.ASK.PRESSURE Send_Me_Data", sent(1));
        assertEquals("watch1", prefs.getString("connected_wear_device", null));

        // From here AsyncTasks run inline on the calling thread, so the work set off by the
        // reading finishes within the looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The payload holds a pressure and a time in seconds, joined by "::".
        service.a(new j("/PT.ASK.PRESSURE.ACK", "watch1", "1008.4::1700000000".getBytes()));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        AnalogView gauge = controller.get().findViewById(R.id.AnalogBar);
        assertEquals(1008.4, gauge.getSpeed() + gauge.minValue, 0.05);
    }

    @Test
    public void sourceFlagsForTheFourCombinations() throws Exception {
        addBarometer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> alarms() == 2);
        List<String> flags = new ArrayList<>();
        // Each pair is barometer present, then watch present.
        for (boolean[] sources : new boolean[][]{{true, true}, {true, false}, {false, true}, {false, false}}) {
            // Clearing first means that any key updateSourceSettings leaves unwritten reads as the
            // default true below.
            prefs.edit().clear().commit();
            activity.sensorPresent = sources[0];
            activity.wearPresent = sources[1];
            activity.updateSourceSettings();
            ShadowLooper.idleMainLooper();
            flags.add(prefs.getBoolean("pref_local_source_enabled", true) + " " + prefs.getBoolean("pref_wear_source_enabled", true)
                    + " " + prefs.getBoolean("pref_log", true) + " " + prefs.getBoolean("pref_sa_notif", true));
        }
        // Logging and the notification flag follow the barometer only, while each source flag
        // follows its own device; with neither present, all four are false.
        assertEquals(List.of("true true true true", "true false true true", "false true false false", "false false false false"), flags);
    }

    @Test
    public void noBarometerAndNoWatchSwitchesOffAndShowsError() throws Exception {
        // Android's registerListener answers false for the missing sensor; Robolectric's needs telling
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).setForceListenersToFail(true);
        // No sensor was added and listeners are forced to fail, so setup finds neither a barometer
        // nor a watch.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // No alarm is expected when there is nothing to log from.
        assertEquals(0, alarms());
        assertEquals(false, prefs.getBoolean("pref_local_source_enabled", true));
        assertEquals(false, prefs.getBoolean("pref_wear_source_enabled", true));
        assertEquals(false, prefs.getBoolean("pref_sa_notif", true));
        assertEquals(false, prefs.getBoolean("pref_log", true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sensor_error), shadowOf(dialog).getTitle());
        assertEquals(app.getString(R.string.sensor_error_text), ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
    }
}
