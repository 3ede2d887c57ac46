/*
 * Robolectric tests of which hits MainActivity sends to the app tracker held by
 * AnalyticsApplication, and of the application handing out one tracker per TrackerType. hits()
 * turns the tracker's recorded hit maps into short strings, so the assertions can compare plain
 * lists. The sensor hits can arrive after setup returns, so waitFor alternates short sleeps with
 * idling the main looper until the expected hit shows up.
 */
package caldezo.barotool.barotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import com.google.android.gms.a.e;
import com.google.android.gms.wearable.o;

/** The events the app sends reach the tracker of AnalyticsApplication. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * This cast only works if Robolectric built the app's own AnalyticsApplication, which every
     * test here relies on.
     */
    AnalyticsApplication app = (AnalyticsApplication) RuntimeEnvironment.getApplication();

    // the sent hits, each as "category/action" for an event or "screenview:screen name"
    List<String> hits() {
        List<String> hits = new ArrayList<String>();
        // The keys are Measurement Protocol parameters: &t is the hit type, &ec and &ea are the
        // event category and action, and &cd is the screen name. Any hit type other than event is
        // formatted as a screen view.
        for (Map<String, String> hit : app.getTracker(TrackerType.APP_TRACKER).hits)
            hits.add(hit.get("&t").equals("event") ? hit.get("&ec") + "/" + hit.get("&ea") : "screenview:" + hit.get("&cd"));
        return hits;
    }

    // lets the node check thread end and its messages run, until the hit arrives
    void waitFor(String hit) throws InterruptedException {
        // This waits at most 500 rounds of 10 ms, about five seconds. After that it returns
        // without failing, so the caller's own assertion reports the missing hit.
        for (int i = 0; i < 500 && !hits().contains(hit); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void menuViewsSensorAndLifecycleReachTracker() {
        e analytics = e.a(app);
        // Clearing both recorded activity lists first leaves only this test's start and stop in
        // them for the final checks.
        analytics.startedActivities.clear();
        analytics.stoppedActivities.clear();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adding a pressure sensor before setup is what leads to the PRESENT sensor event asserted
        // below.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Going to page 1 and back to 0 must log GRAPHVIEW before ANALOGVIEW, which the index
        // comparison below checks.
        activity.pager.setCurrentItem(1);
        activity.pager.setCurrentItem(0);
        // Each of the four menu items is clicked through the shadow activity, and the looper is
        // then idled so any posted work runs before the hits are read.
        for (int id : new int[]{R.id.action_settings, R.id.edit_db, R.id.action_calibrate, R.id.action_export_csv})
            shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
        List<String> hits = hits();
        assertTrue(hits.toString(), hits.containsAll(List.of("SENSOR/SENSOR:PRESENT", "screenview:ANALOGVIEW",
                "screenview:GRAPHVIEW", "MENU/MENU:SETTINGS", "MENU/MENU:EDIT DB", "MENU/MENU:CALIBRATE", "MENU/MENU:EXPORT")));
        assertTrue(hits.indexOf("screenview:GRAPHVIEW") < hits.indexOf("screenview:ANALOGVIEW"));
        // assertSame checks identity, so the activity must hold the very tracker instance the
        // application made.
        assertSame(activity.tracker, app.getTracker(TrackerType.APP_TRACKER));
        // Pausing and stopping must record MainActivity exactly once in both lists, matching the
        // single start.
        controller.pause().stop();
        assertEquals(List.of(MainActivity.class.getName()), analytics.startedActivities);
        assertEquals(List.of(MainActivity.class.getName()), analytics.stoppedActivities);
    }

    @Test
    public void sensorAbsentOrWatchIsReported() throws InterruptedException {
        // no barometer: registering for it fails, as on a device without one
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).setForceListenersToFail(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("SENSOR/SENSOR:ABSENT");
        assertTrue(hits().contains("SENSOR/SENSOR:ABSENT"));
        assertFalse(hits().contains("SENSOR/SENSOR:PRESENT"));

        // a known watch that is enabled becomes the source
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("watch1", "watch1:Watch:true").commit();
        o.connectNode("watch1", "Watch");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor("SENSOR/SENSOR:WEAR PRESENT");
        } finally {
            o.disconnectNode("watch1");
        }
        assertTrue(hits().contains("SENSOR/SENSOR:WEAR PRESENT"));
    }

    @Test
    public void oneTrackerPerType() {
        // Repeated calls for one type must return the same cached instance, and no two of the
        // three types may share one.
        assertSame(app.getTracker(TrackerType.APP_TRACKER), app.getTracker(TrackerType.APP_TRACKER));
        assertNotSame(app.getTracker(TrackerType.APP_TRACKER), app.getTracker(TrackerType.GLOBAL_TRACKER));
        assertNotSame(app.getTracker(TrackerType.GLOBAL_TRACKER), app.getTracker(TrackerType.ECOMMERCE_TRACKER));
        assertNotSame(app.getTracker(TrackerType.APP_TRACKER), app.getTracker(TrackerType.ECOMMERCE_TRACKER));
        assertSame(app.getTracker(TrackerType.ECOMMERCE_TRACKER), app.getTracker(TrackerType.ECOMMERCE_TRACKER));
    }
}
