/*
 * Drives MainActivity's menu under Robolectric to check three jobs: the calibration dialog that
 * adjusts and saves a correction, the CSV export with its progress dialog and toast, and the
 * readings list in dbAcctivity with its delete and edit actions. Each test seeds the "data" table
 * through store. It then starts an activity through start or openReadings, with the units and
 * correction preferences set and one fake barometer reading delivered. Results are read back from
 * views, preferences, the exported file or values(). Async tasks run inline, and the default zone
 * is pinned to UTC for each test and restored afterwards.
 */
package caldezo.barotool.barotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import caldezo.barotool.barotool.widgets.AnalogView;

/** Calibrate, export CSV and edit readings, from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before setUp replaces it, so restoreZone can put the
     * machine's own zone back.
     */
    TimeZone zone = TimeZone.getDefault();
    SQLiteDatabase db;

    @Before
    public void setUp() {
        // Listed and exported times are formatted in the default zone, so fixing it to UTC makes
        // the expected time strings the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Async task bodies run directly on the submitting thread, so export and list loads need
        // no background thread to be waited on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Opened through the app's DatabaseHelper, so rows inserted here are the ones the
        // activities read.
        db = new DatabaseHelper(app).getWritableDatabase();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Inserts one row: time as an epoch-seconds string and value as hPa text. The value is stored
     * exactly as given, so "1013.250" keeps its trailing zero.
     */
    void store(String time, String hPa) {
        ContentValues row = new ContentValues();
        row.put("time", time);
        row.put("value", hPa);
        db.insert("data", null, row);
    }

    List<String> values() {
        // Ordering by _id returns values in insertion order, so a test can tell which row a delete
        // or edit touched.
        Cursor c = db.rawQuery("select value from data order by _id", null);
        // Sized by the row count; each moveToNext gives the next position from 0, which is the
        // index written.
        String[] out = new String[c.getCount()];
        while (c.moveToNext()) out[c.getPosition()] = c.getString(0);
        c.close();
        return Arrays.asList(out);
    }

    /**
     * Preferences are written before the activity is built so it reads them on create. The
     * pressure sensor is added before setup so the activity finds a barometer and registers its
     * listener.
     */
    MainActivity start(String units, float correction, float reading) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_Units", units)
                .putFloat("pref_user_correction", correction).commit();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors).addSensor(barometer);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sent after setup because the listener is only registered while the activity starts.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(barometer)
                .setValues(new float[]{reading}).setTimestamp(1).build());
        // Ten seconds of looper time run the delayed UI updates, so the gauge shows the reading
        // before the test goes on.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Reads the text of a TextView inside a dialog by id; a view of another type fails the cast.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void calibrateFromMenu() {
        // A reading of 1000 hPa with a correction of 2.0 is shown as 1002.0 in the dialog.
        MainActivity activity = start("hPa", 2.0f, 1000f);
        shadowOf(activity).clickMenuItem(R.id.action_calibrate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1002.0", text(dialog, R.id.tvvalue));
        assertEquals("2.0", text(dialog, R.id.textView));
        // In the shown unit each press of button adds 0.1, as the inHg test confirms, and button2
        // takes 0.1 away, so the net is 2.0 + 0.1 + 0.1 - 0.1 = 2.1.
        dialog.findViewById(R.id.button).performClick();
        dialog.findViewById(R.id.button).performClick();
        dialog.findViewById(R.id.button2).performClick();
        assertEquals("1002.1", text(dialog, R.id.tvvalue));
        assertEquals("2.1", text(dialog, R.id.textView));
        // OK saves the correction; the looper is idled so the saving work posted by the click
        // runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2.1f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("pref_user_correction", 0), 1e-6);
        // Gives the gauge time to redraw with the new correction.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        AnalogView gauge = activity.findViewById(R.id.AnalogBar);
        // The gauge's speed is counted from minValue, so adding minValue gives the displayed
        // pressure: 1000 + 2.1.
        assertEquals(1002.1, gauge.getSpeed() + gauge.minValue, 0.01);
    }

    @Test
    public void correctionInInHgIsStoredInHpa() {
        MainActivity activity = start("inHg", 2.0f, 1000f);
        shadowOf(activity).clickMenuItem(R.id.action_calibrate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // 1000 hPa = 29.53 inHg, 2 hPa = 0.059 inHg
        assertEquals("29.6", text(dialog, R.id.tvvalue));
        // The dialog shows 0.059 inHg rounded to 0.1, but the correction it keeps is unrounded.
        assertEquals("0.1", text(dialog, R.id.textView));
        dialog.findViewById(R.id.button).performClick();
        // The saved hPa value is built from 0.059 + 0.1 = 0.159 inHg, not from the displayed 0.2,
        // which would give about 6.77 hPa.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // (0.059 + 0.1) inHg = 5.386 hPa
        assertEquals(5.386, PreferenceManager.getDefaultSharedPreferences(app).getFloat("pref_user_correction", 0), 0.001);
    }

    @Test
    public void exportFromMenuWritesRowsInChosenUnit() throws Exception {
        // Two readings 3600 seconds apart, so the exported times differ by one hour.
        store("1700000000", "1013.25");
        store("1700003600", "1000.0");
        MainActivity activity = start("mmHg", 0f, 1000f);
        // Calls the handler directly with a fake item instead of clicking through the menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_export_csv));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is already up because the export's finishing steps wait on the main
        // looper, even though the task body runs inline.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Idling runs the finishing step, which closes the progress dialog and shows the toast.
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        assertEquals("Readings exported", ShadowToast.getTextOfLatestToast());
        // The export goes into a Barotool folder on external storage, and the test expects exactly
        // one file in it.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Barotool").listFiles();
        assertEquals(1, files.length);
        // Header cells are quoted. Each row holds its number from 1, the UTC time as
        // year.month.day hour:minute, the raw hPa text, and hPa times 0.750061505 printed by
        // Java's double-to-string with no rounding.
        assertEquals(Arrays.asList("\"#\",\"time\",\"hPa\",\"mmHg\"",
                "1,2023.11.14 22:13,1013.25," + 1013.25 * 0.750061505,
                "2,2023.11.14 23:13,1000.0," + 1000.0 * 0.750061505), Files.readAllLines(files[0].toPath()));
    }

    @Test
    public void exportFailureShowsFailureToast() throws Exception {
        // A plain file named Barotool takes the folder's path, so the export cannot write into it
        // and reports failure.
        new File(Environment.getExternalStorageDirectory(), "Barotool").createNewFile();
        MainActivity activity = start("hPa", 0f, 1000f);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_export_csv));
        ShadowLooper.idleMainLooper();
        assertEquals("Export failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks edit_db, takes the intent MainActivity started and builds dbAcctivity from it, so the
     * list gets exactly what the menu passes.
     */
    dbAcctivity openReadings(String units) {
        MainActivity main = start(units, 0f, 1000f);
        shadowOf(main).clickMenuItem(R.id.edit_db);
        dbAcctivity activity = Robolectric.buildActivity(dbAcctivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * A long press on a row opens a choice dialog. Item 0 deletes the row and item 1 opens the
     * edit dialog, as editReadingsFromMenu shows. Idling after each step lets the dialog appear
     * and the action finish.
     */
    void longPressAndPick(ListView list, int row, int item) {
        // getChildAt counts laid-out child views, so row is a position among visible rows.
        list.getChildAt(row).performLongClick();
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editReadingsFromMenu() {
        store("1700000000", "1013.25");
        store("1700003600", "1000.0");
        store("1700007200", "990.0");
        dbAcctivity activity = openReadings("inHg");
        ListView list = activity.findViewById(R.id.listView);
        // The header names the unit taken from pref_Units.
        assertEquals("Pressure (inHg)", ((TextView) activity.findViewById(R.id.pressure)).getText().toString());
        assertEquals(3, list.getCount());
        View first = list.getChildAt(0);
        assertEquals("2023.11.14 22:13", ((TextView) first.findViewById(R.id.textView)).getText().toString());
        // The list shows hPa times 0.0295300673669427 as a plain double string, with no rounding.
        assertEquals("" + 1013.25 * 0.0295300673669427, ((TextView) first.findViewById(R.id.textView2)).getText().toString());

        // Deleting the first row leaves the other two in their original order.
        longPressAndPick(list, 0, 0);
        assertEquals(Arrays.asList("1000.0", "990.0"), values());
        assertEquals(2, list.getCount());

        // The edit dialog is prefilled with the converted value of what is now the first row.
        longPressAndPick(list, 0, 1);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("" + 1000.0 * 0.0295300673669427, text(edit, R.id.editText));
        ((TextView) edit.findViewById(R.id.editText)).setText("30.0");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(30.0 / 0.0295300673669427, Double.parseDouble(values().get(0)), 1e-9);
        // The row shows the typed "30.0", not a value recomputed from the stored hPa.
        assertEquals("30.0", ((TextView) list.getChildAt(0).findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void unchangedOrClearedEditWritesNothing() {
        // Stored with a trailing zero, so the table's string differs from the "1013.25" the list
        // prints.
        store("1700000000", "1013.250");
        // Built without an intent and with no unit preference set, so the list shows hPa.
        dbAcctivity activity = Robolectric.buildActivity(dbAcctivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.listView);
        longPressAndPick(list, 0, 1);
        // OK on the untouched prefilled field leaves the stored string as it was.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("1013.250"), values());

        longPressAndPick(list, 0, 1);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) edit.findViewById(R.id.editText)).setText("");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("1013.250"), values());
        // The list prints the value as a parsed double, which drops the trailing zero.
        assertEquals("1013.25", ((TextView) list.getChildAt(0).findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void listConvertsEachUnitAndShowsEmptyTable() {
        dbAcctivity empty = Robolectric.buildActivity(dbAcctivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView message = empty.findViewById(R.id.textView);
        // With no rows, the message view is shown in place of readings.
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No readings stored yet.", message.getText().toString());

        store("1700000000", "1000.0");
        // Expected values are 1000 hPa times each unit's factor, printed by Java's
        // double-to-string.
        String[][] units = {{"hPa", "1000.0"}, {"mmHg", "" + 750.061505}, {"psi", "" + 1000 * 0.0145037743897283}};
        for (String[] unit : units) {
            // Set before each new activity, because each one reads the unit when it is created.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_Units", unit[0]).commit();
            dbAcctivity activity = Robolectric.buildActivity(dbAcctivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals("Pressure (" + unit[0] + ")", ((TextView) activity.findViewById(R.id.pressure)).getText().toString());
            // The adapter's Reading holds the value already converted to the chosen unit.
            assertEquals(unit[1], ((Reading) activity.adapter.getItem(0)).value);
        }
    }
}
