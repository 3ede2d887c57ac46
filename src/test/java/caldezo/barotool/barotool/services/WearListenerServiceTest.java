/*
 * Hands WearListenerService hand-built messages and checks what lands in default
 * SharedPreferences, the data table, broadcasts and notification id 1. Each test gets a service
 * built in start with AsyncTask work run inline, sends messages through deliver in order, and
 * reads results back with broadcasts and lastRow. Broadcast indexes count across all deliveries in
 * a test.
 */
package caldezo.barotool.barotool.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.j;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import caldezo.barotool.barotool.DatabaseHelper;
import caldezo.barotool.barotool.R;

/** The watch's messages reach the phone's WearListenerService. */
@RunWith(RobolectricTestRunner.class)
public class WearListenerServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    WearListenerService service;

    @Before
    public void start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Robolectric.buildService(WearListenerService.class).create().get();
    }

    /**
     * The payload becomes bytes in the platform charset; idling the main looper afterwards lets
     * anything the service posted there finish before the test asserts.
     */
    void deliver(String path, String node, String data) {
        service.a(new j(path, node, data.getBytes()));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Oldest first and never cleared within a test, so in the first test index 0 is the hello's
     * broadcast and 1 and 2 are the sample's.
     */
    List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    String lastRow() {
        try (Cursor c = new DatabaseHelper(app).getReadableDatabase()
                .rawQuery("SELECT time, value FROM data ORDER BY _id DESC", null)) {
            c.moveToFirst();
            return c.getString(0) + " " + c.getString(1);
        }
    }

    @Test
    public void watchMessagesRegisterSaveAndNotify() {
        deliver("/PT.HELLO.ACK", "watch1", "WEAR:PRESSURE:true");
        assertEquals("WEAR:PRESSURE:true", prefs.getString("watch1", null));
        assertEquals("watch1::", prefs.getString("wear_list", null));
        assertEquals("caldezo.barotool.barotool.action.ACTION_WEAR_DETECTED", broadcasts().get(0).getAction());
        assertTrue(prefs.getBoolean("pref_wear_source_enabled", false));

        // The payload is value::time; 1700000000 is saved as 1.7E9 because it passes through a
        // double, which String.valueOf writes in scientific form from 10^7 up.
        deliver("/PT.ASK.PRESSURE.ACK", "watch1", "1008.4::1700000000");
        assertEquals("1008.4", prefs.getString("last_wear_value", null));
        assertEquals("1.7E9 1008.4", lastRow());
        assertEquals("1008.4", broadcasts().get(1).getStringExtra("value"));
        assertEquals("1.7E9", broadcasts().get(1).getStringExtra("time"));
        assertEquals("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA_WIDGET", broadcasts().get(2).getAction());

        deliver("/PT.ASK.PRESSURE.NOTIF.ACK", "watch1", "Storm likely");
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Storm likely", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.notif_storm), n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void wearListHasNoDuplicatesAndWatchWithoutBarometerIsNoSource() {
        // With watch1 already listed, the hello from WATCH1 must add nothing, and the repeated
        // watch2 hello must list that node only once.
        prefs.edit().putString("wear_list", "watch1::").commit();
        deliver("/PT.HELLO.ACK", "WATCH1", "WEAR:PRESSURE:true");
        deliver("/PT.HELLO.ACK", "watch2", "WEAR:PRESSURE:false");
        deliver("/PT.HELLO.ACK", "watch2", "WEAR:PRESSURE:false");
        assertEquals("watch1::watch2::", prefs.getString("wear_list", null));
        assertEquals("WEAR:PRESSURE:false", prefs.getString("watch2", null));
        assertEquals(1, broadcasts().size());
    }

    @Test
    public void sampleSaveAppliesTheWatchOffsets() {
        service.yOffset = 5f; // without the hello handshake the offset is reset
        deliver("/PT.ASK.PRESSURE.ACK", "watch1", "1011.0::100");
        assertEquals("100.0 1011.0", lastRow());
        service.helloAcked = true;
        // With the handshake flagged, the value is brought to zOffset: 1011.0 is saved as 1013.0
        // and the correction 1013 − 1011 = 2.0 is stored, while pref_last_value keeps the raw
        // reading.
        service.zOffset = 1013f;
        deliver("/PT.ASK.PRESSURE.ACK", "watch1", "1011.0::200");
        assertEquals("200.0 1013.0", lastRow());
        assertEquals(2f, prefs.getFloat("pref_correct_auto", 0), 0.001);
        assertEquals(1011f, prefs.getFloat("pref_last_value", 0), 0.001);
        deliver("/PT.ASK.PRESSURE.ACK", "watch1", "1012.5::300"); // within 0.68 of zOffset: offset kept
        // 1012.5 lies 0.5 from 1013, so the 2.0 correction is reused: 1012.5 + 2.0 = 1014.5.
        assertEquals("300.0 1014.5", lastRow());
    }
}
