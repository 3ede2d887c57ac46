/*
 * Main screen that hosts the analog and graph fragments in a vertical pager. Readings from the
 * pressure sensor are smoothed in onSensorChanged and passed to updateRange, which shifts the dial
 * window so the reading stays inside it. loadPreferences copies the settings into fields and must
 * run before updateUnitScale, updateRange and the fragment refreshes, because they all read those
 * fields. Fragments are found by the tags they register through the two setters, and each refresh
 * is skipped until its tag is set. A wear connection check feeds updateSourceSettings, which
 * rewrites the source preferences, reloads them and then schedules the logging alarms.
 */
package caldezo.barotool.barotool;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.common.ConnectionResult;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import caldezo.barotool.barotool.analog.AnalogFragment;
import caldezo.barotool.barotool.analog.GraphCallback;
import caldezo.barotool.barotool.analog.GraphFragment;
import caldezo.barotool.barotool.analog.FragmentInteractionListener;
import caldezo.barotool.barotool.services.BaroService;
import caldezo.barotool.barotool.services.WService;

/**
 * Main activity to show pressure
 */

public class MainActivity extends AppCompatActivity implements SensorEventListener,
        com.google.android.gms.common.api.j,
        com.google.android.gms.common.api.k, FragmentInteractionListener, GraphCallback {
    /**
     * Replaced in onCreate by the "pref_theme" value, then kept as either "dark" or "light".
     */
    String theme = "dark";
    String unitsName;
    /**
     * Static, so every instance shares one window, from unitsMinValue to unitsMinValue +
     * unitsRange in the selected unit.
     */
    public static int unitsMinValue;
    public static int unitsRange;
    double zoomSeconds = 0.0;
    SharedPreferences prefs;
    int logInterval;

    /**
     * Factor that turns hPa into the selected unit; readings and stored values stay in hPa.
     */
    Double unitScale = 1.0;
    Double offsetY = 0.0;
    boolean graphYZoom = true;

    String analogFragmentTag;
    String graphFragmentTag;
    String wearDeviceId;

    /**
     * Smoothed sensor state; stays null until the first sensor event.
     */
    protected float[] sensorValues;

    private SensorManager sensorManager = null;
    private Sensor pressureSensor = null;
    /**
     * The default of 1.0 passes the > 1.0 check in updateRange, so no reading means no range
     * shift.
     */
    float pressureValue = 1.0f;

    private Handler handler = new Handler();
    private boolean saNotifFlag = false;

    long lastUpdateTime = 0;
    public int orientation;

    int sampleMillis = 1000;

    public int screenWidth = 720;
    public int screenHeight = 960;

    float textSizeLarge;
    float textSizeMedium;
    float textSizeSmall;

    public float screenScale = 1.0f;
    String screenType = "phone";
    int columnCount = 4;

    float userCorrection = 0.0f;
    int baseOffset = 0;
    int step = 1;
    double correctedScale = 0.0;
    public double maxValue = 1010;
    public double minValue = 970;
    public String minMaxType = "none";
    double calibrationBase = 0.0; //Conversion base
    double calibrationExtra = 0.0; //Extra user correction
    com.google.android.gms.common.api.h apiClient;
    boolean logEnabled;
    boolean paused = false;
    boolean readyFlag = true;
    boolean busyFlag = false;
    boolean updateFlag = false;
    boolean sensorPresent = true;
    boolean wearPresent = false;

    VerticalViewPager pager;
    boolean saNotifEnabled = true;

    boolean wearSourceEnabled;
    int wIndex;
    BroadcastReceiver serviceReceiver;
    AdView adView;
    boolean adsEnabled = true;
    boolean adShown = false;
    com.google.android.gms.a.p tracker;

    /**
     * Turns off "pref_log" before showing the dialog, so a device without a sensor does not go on
     * scheduling logging.
     */
    final void showSensorError() {
        tracker.a(new com.google.android.gms.a.j().a("SENSOR").b("SENSOR:ABSENT").a());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("pref_log", false);
        editor.commit();

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_simple, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.sensor_error));
        alertDialogBuilder.setView(promptsView);
        TextView alertText = (TextView) promptsView
                .findViewById(R.id.textView);
        String dialogText = getResources().getString(R.string.sensor_error_text);
        alertText.setText(dialogText);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Bound to the main looper, so messages sent to it from any thread are handled on the UI
     * thread.
     */
    Handler alarmHandler = new AlarmHandler(this, Looper.getMainLooper());

    private Runnable adLoader = new AdLoader(this);

    private BroadcastReceiver networkReceiver = new NetworkReceiver(this);

    /**
     * Writes the whole "data" table to Barotool/<fileName> on external storage and returns false
     * on any IOException. Each row holds columns 0, 1 and 2 and the converted value; in mmHg a
     * stored 1013.25 becomes about 760.0.
     */
    final Boolean exportCsv(String fileName) {
        Boolean result = false;
        String csvLine;


        // The last header cell is the unit name, matching the converted column written per row.
        csvLine = "\"#\",\"time\",\"hPa\",\"" + prefs.getString("pref_Units", "hPa") + "\"";
        csvLine = csvLine + "\n";
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        BufferedWriter bw = null;
        Cursor cursor = null;
        try {

            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath() + "/Barotool/");
            // mkdirs returns false if the folder already exists, so its result does not decide
            // whether the export goes on.
            dir.mkdirs();

            File file = new File(dir, fileName);
            FileWriter fw = new FileWriter(file);
            bw = new BufferedWriter(fw);

            cursor = db.query("data", null, null, null, null, null, null);

            // With a null cursor only an empty file is created, and the method still returns true.
            if (cursor != null) {
                bw.write(csvLine);
                while (cursor.moveToNext()) {
                    csvLine = cursor.getString(0) + ",";
                    csvLine += DataUtils.formatTime(cursor.getString(1)) + ",";
                    csvLine += cursor.getString(2) + ",";
                    csvLine += Double.parseDouble(cursor.getString(2)) * unitScale + "\n";
                    bw.write(csvLine);
                }
                cursor.close();

            }
            bw.close();

            result = true;

        } catch (IOException e) {
            result = false;
            // A failed write leaves the cursor and the file open; both are closed here.
            if (cursor != null) cursor.close();
            try {
                if (bw != null) bw.close();
            } catch (IOException ignored) {
                // the export has already failed
            }
        }
        // Closed outside the try so the database is released on both success and failure.
        db.close();
        return result;
    }

    /**
     * Shifts unitsMinValue until the converted reading fits the window; hPa and mmHg move in steps
     * of 10. With min 950, range 80 and a reading of 1040 hPa: 1040 - 1030 = 10, so adj = 10*(1+1)
     * = 20 and the window becomes 970–1050. Other units move by the whole units over plus one, so
     * inHg 32.5 against a top of 32 moves by 1. The shift is not saved, so onResume reloads the
     * stored minimum and shifts it again.
     */
    private void updateRange() {

        AnalogFragment aFragment = (AnalogFragment) getSupportFragmentManager().findFragmentByTag(analogFragmentTag);

        //If we are out of range, shift range
        if (pressureValue > 1.0 && pressureValue * unitScale < unitsMinValue) {


            int adjValue = 1;
            // A reading of 935 hPa against a min of 950 is 15 below, which gives 10*(1+1) = 20 and
            // a new min of 930.
            if (unitsName.equalsIgnoreCase("mmhg") || (unitsName.equalsIgnoreCase("hpa")))
                adjValue = 10 * ((int) ((unitsMinValue - pressureValue * unitScale) / 10.0) + 1);
            else
                adjValue = (int) (unitsMinValue - pressureValue * unitScale) + 1;

            unitsMinValue = unitsMinValue - adjValue;

        }
        if (pressureValue > 1.0 && pressureValue * unitScale > unitsMinValue + unitsRange) {

            int adjValue = 1;
            if (unitsName.equalsIgnoreCase("mmhg") || (unitsName.equalsIgnoreCase("hpa")))
                adjValue = 10 * ((int) ((pressureValue * unitScale - (unitsMinValue + unitsRange)) / 10.0) + 1);
            else
            adjValue = (int) (pressureValue * unitScale - (unitsMinValue + unitsRange))+1;

            unitsMinValue = unitsMinValue + adjValue;

        }

        // The fragment receives the raw hPa value, not the converted one.
        if (aFragment != null)
            aFragment.wearPressure = pressureValue;

    }


    /**
     * Exponential smoothing with factor 0.25. For example, a previous value of 1000 and a new
     * reading of 1004 give 1001. On the first call there is no history, so a copy of the input is
     * returned (the framework reuses the event's array), and later calls smooth in place into it.
     */
    protected float[] smoothValues(float[] input, float[] output) {
        if (output == null) return input.clone();
        final float t = 0.25f;
        for (int i = 0; i < input.length; i++) {
            output[i] += t * (input[i] - output[i]);
        }
        return output;

    }


    /**
     * Calls loadPreferences before applyUnits, so the units are applied to freshly read settings;
     * nothing happens if no fragment has the stored tag.
     */
    final void refreshAnalogFragment() {
        AnalogFragment aFragment = (AnalogFragment) getSupportFragmentManager().findFragmentByTag(analogFragmentTag);
        if (aFragment != null)
            aFragment.loadPreferences();


        if (aFragment != null)
            aFragment.applyUnits();
    }

    /**
     * Same order as the analog refresh: loadPreferences, then onSettingsChanged.
     */
    private void refreshGraphFragment() {
        GraphFragment gFragment = (GraphFragment) getSupportFragmentManager().findFragmentByTag(graphFragmentTag);
        if (gFragment != null)
            gFragment.loadPreferences();


        if (gFragment != null)
            gFragment.onSettingsChanged();
    }


    public void setAnalogFragmentTag(String tag) {
        analogFragmentTag = tag;
    }

    public void setGraphFragmentTag(String tag) {
        graphFragmentTag = tag;
    }

    /**
     * The four factors convert from hPa. Any other unit name leaves the previous factor in place.
     * correctedScale is the user correction in the selected unit, so 2 hPa in mmHg gives about
     * 1.5.
     */
    public void updateUnitScale() {
        if (unitsName.equals("mmHg")) this.unitScale = 0.750061505;
        if (unitsName.equals("hPa")) this.unitScale = 1.0;
        if (unitsName.equals("inHg")) this.unitScale = 0.0295300673669427;
        if (unitsName.equals("psi")) this.unitScale = 0.0145037743897283;
        this.correctedScale = userCorrection * unitScale;
    }

    @Override
    public void onFragmentInteraction(String viewType)

    {
        // Matching ignores case, and any other view type is ignored.
        if (viewType.equalsIgnoreCase("ANALOG")) {
            tracker.a("ANALOGVIEW");
            tracker.a(new com.google.android.gms.a.i().a());
        }
        if (viewType.equalsIgnoreCase("GRAPH")) {
            tracker.a("GRAPHVIEW");
            tracker.a(new com.google.android.gms.a.i().a());
        }


    }

    /**
     * Reads every setting into fields and finishes with updateUnitScale, so unitScale always
     * matches the reloaded unit name.
     */
    public void loadPreferences() {


        int i = 0;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        logEnabled = prefs.getBoolean("pref_log", true);
        wearSourceEnabled = prefs.getBoolean("pref_wear_source", false);
        saNotifEnabled = prefs.getBoolean("pref_sa_notif", true);
        // The interval is stored as a string in seconds; a non-numeric value throws
        // NumberFormatException here.
        logInterval = Integer.parseInt(prefs.getString("pref_log_int", "300"));
        unitsName = prefs.getString("pref_Units", "hPa");
        wIndex = prefs.getInt("w_index", 0);
        unitsMinValue = prefs.getInt("pref_units_minvalue", 950);
        unitsRange = prefs.getInt("pref_units_range", 80);
        zoomSeconds = Double.parseDouble(prefs.getString("pref_graph_zoom", "21600"));
        graphYZoom = prefs.getBoolean("pref_graph_yzoom", true);
        userCorrection = prefs.getFloat("pref_user_correction", 0.0f);
        // Read from the same key as saNotifEnabled but with a default of false instead of true.
        saNotifFlag = prefs.getBoolean("pref_sa_notif", false);
        maxValue = Double.parseDouble(prefs.getString("pref_max_value", "1010"));
        minValue = Double.parseDouble(prefs.getString("pref_min_value", "970"));
        minMaxType = prefs.getString("pref_min_max_type", "none");

        String[] zoomValues;
        zoomValues = getResources().getStringArray(R.array.zoomValues);
        // zoomIndex becomes the position of the stored zoom in R.array.zoomValues; with no match
        // it keeps its previous value.
        for (String zoomValue : zoomValues) {
            if (zoomValue.equals(prefs.getString("pref_graph_zoom", "21600"))) {
                zoomIndex = i;

            }
            i = i + 1;
        }

        updateUnitScale();

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

        // do nothing
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only index 0 is used as the pressure reading.
        sensorValues = smoothValues(event.values, sensorValues);
        pressureValue = sensorValues[0];

        updateRange();

    }

    @Override
    protected void onStop() {
        super.onStop();
        com.google.android.gms.a.e.a((Context) this).c(this);


        if (apiClient != null && apiClient.d()) {
            apiClient.c();
        }


    }



    /**
     * Probes each alarm with FLAG_NO_CREATE, using request codes 1234 and 5678, which must match
     * the codes used to cancel or create it. An alarm that already exists is left as it is while
     * logging is on, so a changed interval does not reschedule it. A missing alarm is created only
     * when logging is on.
     */
    private void scheduleServices() {

        Boolean latServiceAlarm = (PendingIntent.getService(getApplicationContext(), 1234,
                new Intent(getApplicationContext(), BaroService.class), PendingIntent.FLAG_NO_CREATE) != null);
        Boolean latServiceAlarm2 = (PendingIntent.getService(getApplicationContext(), 5678,
                new Intent(getApplicationContext(), WService.class), PendingIntent.FLAG_NO_CREATE) != null);

        if (latServiceAlarm) {
            if (!logEnabled) {
                Intent intent = new Intent(getApplicationContext(), BaroService.class);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                alarmManager.cancel(PendingIntent.getService(getApplicationContext(), 1234, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } else if (logEnabled) {

            Intent intent = new Intent(getApplicationContext(), BaroService.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            PendingIntent pi = PendingIntent.getService(getApplicationContext(), 1234, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // logInterval is seconds, so 300 becomes a 300000 ms repeat.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), logInterval * 1000, pi);

        }

        //SECONDARY SCHEDULE FOR WEAR SERVICE
        if (latServiceAlarm2) {
            if (!logEnabled) {
                Intent intent = new Intent(getApplicationContext(), WService.class);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                alarmManager.cancel(PendingIntent.getService(getApplicationContext(), 5678, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } else if (logEnabled) {
            // The wear alarm never repeats faster than every 1800 seconds; an interval of 300
            // still gives a 30 minute repeat.
            if (logInterval >= 1800) {
                Intent intent = new Intent(getApplicationContext(), WService.class);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                PendingIntent pi = PendingIntent.getService(getApplicationContext(), 5678, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), logInterval * 1000, pi);

            } else {
                // Shorter intervals fall back to a 30 minute wear schedule
                Intent intent = new Intent(getApplicationContext(), WService.class);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                PendingIntent pi = PendingIntent.getService(getApplicationContext(), 5678, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 30, pi);

            }
        }
    }

    /**
     * Does nothing until wearDeviceId is set. Otherwise it starts a WearMessageSender with the
     * request path and stores the device id under "connected_wear_device".
     */
    private void connectWearDevice() {
        if (wearDeviceId != null) {
            WearMessageSender msgSender = new WearMessageSender(this, wearDeviceId, "/PT.ASK.PRESSURE", "Send_Me_Data");
            msgSender.start();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("connected_wear_device", wearDeviceId);
            editor.commit();


        }
    }

    /**
     * Exactly one of the four blocks runs for each sensor/wear combination, and each rewrites the
     * source flags. loadPreferences then reads the new values, so the scheduling and connecting
     * checks at the end see them.
     */
    final void updateSourceSettings() {
        if (!sensorPresent && !wearPresent) {
            //There is no sources

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("pref_wear_source_enabled", false);
            editor.putBoolean("pref_local_source_enabled", false);
            editor.putBoolean("pref_log", false);
            editor.putBoolean("pref_sa_notif",false);
            editor.commit();

            // The dialog is requested through alarmHandler instead of being shown here, so it
            // reaches the UI thread whichever thread called this method.
            Message msg = alarmHandler.obtainMessage();
            Bundle messageData = new Bundle();
            messageData.putString("message", "showalarm");
            msg.setData(messageData);

            alarmHandler.sendMessage(msg);
        }
        if (sensorPresent && !wearPresent) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("pref_wear_source_enabled", false);
            editor.putBoolean("pref_local_source_enabled", true);

            editor.commit();

        }
        if (!sensorPresent && wearPresent) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("pref_wear_source_enabled", true);
            editor.putBoolean("pref_local_source_enabled", false);
            editor.putBoolean("pref_log",false);
            editor.putBoolean("pref_sa_notif",false);
            editor.commit();
            tracker.a(new com.google.android.gms.a.j().a("SENSOR").b("SENSOR:WEAR PRESENT").a());

        }

        if (sensorPresent && wearPresent) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("pref_wear_source_enabled", true);
            editor.putBoolean("pref_local_source_enabled", true);

            editor.commit();
            tracker.a(new com.google.android.gms.a.j().a("SENSOR").b("SENSOR:WEAR PRESENT").a());

        }
        loadPreferences();
        // Alarms are scheduled only for local logging, and the wear device is asked for data only
        // when logging is off and the wear source is on.
        if (logEnabled && !wearSourceEnabled)
            scheduleServices();
        if(!logEnabled && wearSourceEnabled){
        connectWearDevice();
        }

    }

    int zoomIndex = 0;



    /**
     * Activity Lifecycle  *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // check theme
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would use the default theme.
        String theme = prefs.getString("pref_theme", "dark");

        if (theme.equals("dark")) {
            this.setTheme(R.style.BlackTheme);
            this.theme = "dark";
        } else {
            this.setTheme(R.style.LightTheme);
            this.theme = "light";
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.bar);
        }

        //Load configuration from preferences, or set defaults
        loadPreferences();
        orientation = getResources().getConfiguration().orientation;

        // Obtain the shared Tracker instance.
        tracker = ((AnalyticsApplication) this.getApplication()).getTracker(TrackerType.APP_TRACKER);
        tracker.c(true);

        adsEnabled = prefs.getBoolean("pref_ad_active", true);

        registerReceiver(networkReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

        //Hardware properties
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // registerListener returns false when there is no pressure sensor, which makes
        // sensorPresent false.
        sensorPresent = sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);

        apiClient = new com.google.android.gms.common.api.i(this)
                .a(com.google.android.gms.wearable.o.h)
                .a((com.google.android.gms.common.api.j) this)
                .a((com.google.android.gms.common.api.k) this)
                .b();

        if (sensorPresent) {
            tracker.a(new com.google.android.gms.a.j().a("SENSOR").b("SENSOR:PRESENT").a());
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        textSizeSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, metrics);
        textSizeMedium = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics);
        textSizeLarge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, metrics);

        serviceReceiver = new DataReceiver(this);

        //Screeen type (dual pane on tablets?)

        screenType = getResources().getString(R.string.screen_type);
        // Tablets in portrait get screenScale 2; landscape tablets and phones keep 1.
        if (screenType.equalsIgnoreCase("tablet")) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenScale = 1.0f;
            } else screenScale = 2.0f;
        }

        //Creating pager instance

        pager = (VerticalViewPager) findViewById(R.id.pager);
        // The depth page animation is used only at scale 1.
        if(screenScale==1.0f)
        pager.setPageTransformer(false, new DepthPageTransformer(this));


        pager.setAdapter(new MainPagerAdapter(this, getSupportFragmentManager()));

        adView = (AdView) findViewById(R.id.adView);
        // With ads off, the view is hidden and no request is made.
        if (adView != null && !adsEnabled)
            adView.setVisibility(View.GONE);
        if (adView != null)
        adView.setAdListener(new AdLoadListener(this));

        if (adsEnabled && adView != null) {
            com.google.android.gms.ads.b_2 adRequest = new d_2().b(com.google.android.gms.ads.b_2.a).b("YOUR_TEST_DEVICE_ID").a();

            adView.a(adRequest);

        } else {
            if (adView != null)
                adView.setVisibility(View.GONE);
             }

        //Rate dialogs
        a.a.a.a_2 ar = a.a.a.a_2.a((Context) this);
        ar
                .a(false)
                .a(3)
                .a(new RateDialogListener(this))
                .a();
        a.a.a.a_2.a(this);



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate; the other receiver is paired with onPause and
        // onResume.
        unregisterReceiver(this.networkReceiver);
        if (adView != null)
            adView.a();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
            tracker.a(new com.google.android.gms.a.j().a("MENU").b("MENU:SETTINGS").a());
            startActivity(intent);

            return true;
        }
        if (id == R.id.edit_db) {
            Intent intent = new Intent(getBaseContext(), dbAcctivity.class);
            tracker.a(new com.google.android.gms.a.j().a("MENU").b("MENU:EDIT DB").a());
            startActivity(intent);

            return true;
        }
        if (id == R.id.action_calibrate) {
            tracker.a(new com.google.android.gms.a.j().a("MENU").b("MENU:CALIBRATE").a());
            // The starting offset is the saved correction converted to the selected unit, and the
            // extra correction from the dialog buttons starts at zero.
            calibrationBase = 0;
            calibrationBase = userCorrection * unitScale;
            calibrationExtra = 0;

            wearSourceEnabled = prefs.getBoolean("pref_wear_source", false);


            // With a wear source, the last stored wear value replaces the local reading,
            // defaulting to 950 hPa.
            if(wearSourceEnabled)
                pressureValue=Float.parseFloat(prefs.getString("last_wear_value", "950"));
            // With a 1000 hPa reading and a saved correction of 3 in hPa, the dialog shows 1003.0
            // and its label shows 3.0.
            calibratedValue = pressureValue * unitScale + calibrationBase;
            LayoutInflater li = LayoutInflater.from(this);
            View promptsView = li.inflate(R.layout.dialog_calibrate, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.action_calibrate));
            alertDialogBuilder.setView(promptsView);
            valueView = (TextView) promptsView
                    .findViewById(R.id.tvvalue);
            dialogLabel = (TextView) promptsView
                    .findViewById(R.id.textView);
            Button topButton = (Button) promptsView
                    .findViewById(R.id.button);
            Button downButton = (Button) promptsView
                    .findViewById(R.id.button2);

            valueView.setText(String.format("%.1f", calibratedValue));
            dialogLabel.setText(String.format("%.1f", calibrationBase + calibrationExtra));
            topButton.setOnClickListener(new IncrementListener(this));
            downButton.setOnClickListener(new DecrementListener(this));
            alertDialogBuilder.setPositiveButton("OK", new CorrectionSaveListener(this));
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
        if (id == R.id.action_export_csv) {
            tracker.a(new com.google.android.gms.a.j().a("MENU").b("MENU:EXPORT").a());
            // The export runs in an ExportTask, not directly on the UI thread.
            ExportTask exportTask = new ExportTask(this);
            exportTask.execute("");
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        paused = true;
        // Sensor updates stop while paused and start again in onResume.
        sensorManager.unregisterListener(this);
        sendBroadcast(new Intent("caldezo.barotool.barotool.action.ACTION_CHANGED_CONF_WIDGET"));
        // One call removes all four registrations made in onResume, because they all use the same
        // receiver.
        unregisterReceiver(serviceReceiver);
        if (adView != null)
            adView.b();
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }




    @Override
    public void onResume() {
        super.onResume();
        sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (adView != null)
            adView.c();
        handler.post(adLoader);
        registerReceiver(serviceReceiver, new IntentFilter("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA"));
        registerReceiver(serviceReceiver, new IntentFilter("caldezo.barotool.barotool.action.ACTION_SETTINGS_UNIT_CHANGE"));
        registerReceiver(serviceReceiver, new IntentFilter("caldezo.barotool.barotool.action.ACTION_WSERVICE_SEND_DATA"));
        registerReceiver(serviceReceiver, new IntentFilter("caldezo.barotool.barotool.action.ACTION_WEAR_DETECTED"));


        // Preferences are reloaded before updateRange and the fragment refreshes, so settings
        // changed elsewhere take effect here.
        loadPreferences();
        updateRange();
        if (analogFragmentTag != null)
            refreshAnalogFragment();
        if (graphFragmentTag != null)
            refreshGraphFragment();
        sendBroadcast(new Intent("caldezo.barotool.barotool.action.ACTION_CHANGED_CONF_WIDGET"));


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    TextView valueView;
    TextView dialogLabel;
    public double calibratedValue = 0.0;

    @Override
    protected void onStart() {
        super.onStart();

        com.google.android.gms.a.e.a((Context) this).a(this);
        apiClient.b();
    }


    @Override
    public void onRangeUpdated(Double minTime, Double maxTime) {
        // This only stores the bounds on the activity. onRangeChanged is the method that
        // forwards them to the analog fragment.
        this.minTime = minTime;
        this.maxTime = maxTime;
    }

    double minTime, maxTime;

    /**
     * Writes the pressure bounds into the analog fragment's fields before calling refreshRange;
     * nothing happens if that fragment is not attached.
     */
    @Override
    public void onRangeChanged(Double minPressure, Double maxPressure) {
        AnalogFragment af = (AnalogFragment) getSupportFragmentManager().findFragmentByTag(analogFragmentTag);
        if (af != null) {
            af.minValue = minPressure;
            af.maxValue = maxPressure;
            af.refreshRange();
        }


    }

    @Override
    public void onGraphSelected(String parent) {
        onFragmentInteraction(parent);
    }

    /**
     * Runs NodeCheckRunnable on a new thread, off the UI thread.
     */
    @Override
    public void a(Bundle bundle) {
        Thread wearCheckThread = new Thread(new NodeCheckRunnable(this));
        wearCheckThread.start();
    }

    @Override
    public void a(int i) {

    }

    /**
     * A failed connection marks the wear source as absent and recomputes the source settings from
     * the sensor alone.
     */
    @Override
    public void a(ConnectionResult connectionResult) {
        wearPresent = false;
        updateSourceSettings();
    }

}
