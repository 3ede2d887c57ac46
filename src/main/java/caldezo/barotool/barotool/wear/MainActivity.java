/*
 * The wearable app's main screen. It loads preferences into fields and listens to the pressure
 * sensor, smoothing each reading and handing the latest value to the graph fragment looked up by
 * its tag. onCreate also schedules or cancels the repeating BaroService and WService alarms, using
 * the same request codes, 1234 and 5678, that BootReceiver checks. The menu and the fragment
 * callbacks start a CSV export of the "data" table or open a calibration dialog whose button
 * listeners receive this activity. Registrations are paired across the lifecycle: the sensor
 * listener and dataReceiver are added in onResume and removed in onPause, while
 * connectivityReceiver lives from onCreate to onDestroy.
 */
package caldezo.barotool.barotool.wear;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import caldezo.barotool.barotool.R;
import caldezo.barotool.barotool.wear.fragments.CalibrationListener;
import caldezo.barotool.barotool.wear.fragments.GraphBoundsListener;
import caldezo.barotool.barotool.wear.fragments.GraphFragment;
import caldezo.barotool.barotool.wear.fragments.GraphRangeListener;
import caldezo.barotool.barotool.wear.fragments.ListFragment;
import caldezo.barotool.barotool.wear.services.BaroService;
import caldezo.barotool.barotool.wear.services.WService;

public class MainActivity extends Activity
        implements SensorEventListener,GraphRangeListener,GraphBoundsListener,CalibrationListener {

    //Sensor Stuff
    private SensorManager sensorManager = null;
    /**
     * getDefaultSensor returns null on a device without a pressure sensor. Registration then
     * returns false, and onCreate shows the error dialog.
     */
    private Sensor pressureSensor = null;
    /**
     * Latest smoothed reading as reported by the sensor, which is hPa for TYPE_PRESSURE. It stays
     * 1.0 until the first event arrives.
     */
    private float pressure = 1.0f;
    private Handler handler = new Handler();
    private long lastUpdateTime = 0;

    //Screen
    public int viewWidth = 720;
    public int viewHeight = 960;

    //Settings
    SharedPreferences prefs;
    public int orientation;
    public double maxPressure = 1010;
    public double minPressure = 970;
    public String minMaxType = "none";


    /**
     * Value shown in the calibration dialog: pressure converted to the chosen unit plus
     * calibrateOffset.
     */
    public double calibratedPressure = 0;


    String theme = "dark";
    boolean logEnabled;

    double calibrateOffset = 0;
    /**
     * The stored correction, converted from hPa into the selected unit by applyUnitFactor.
     */
    double unitOffset = 0;
    /**
     * Reset to 0 each time a calibration dialog opens. The dialog's hint shows calibrateOffset +
     * hintOffset.
     */
    double hintOffset = 0;

    double graphZoom = 0;
    boolean graphYZoom = true;

    boolean autoRefresh = false;

    boolean paused = false;

    boolean showGraph = true;

    boolean calibrating = false;
    boolean sensorRegistered= true;

    boolean notifEnabled = true;

    int logInterval;

    int windowIndex;
    /**
     * Position of the stored zoom string within R.array.zoomValues. It is found in
     * loadPreferences.
     */
    int zoomIndex = 0;
    int zoomStep = 1;
    double graphMin;	// chart range min
    double graphMax;	// chart range max

    int maxSamples = 1000;
    int selectedIndex = 0;

    /**
     * Kept in hPa. Every use multiplies it by unitFactor to reach the selected unit.
     */
    float userCorrection = 0;

    /**
     * Multiplier from hPa to the selected unit. It starts at 1 for hPa.
     */
    Double unitFactor = 1d;
    Double zeroValue = 0d;

    private boolean saNotifEnabled = false;
    private boolean adActive = true;

    FragmentViewPager pager;
    public int minUnitValue;
    public int unitRange;
    float textSizeSmall;	// small (default) font size
    float textSizeMedium;	// medium font size
    float textSizeLarge;	// large font size
    String units;
    /**
     * Both tags are null until setGraphTag or setListTag is called. Lookups with an unknown tag
     * find no fragment, and the refresh helpers then do nothing.
     */
    String graphTag;
    String listTag;
    TextView calibrateHintView;
    TextView calibrateValueView;
    boolean refreshing = false;
    int gridColumns = 4;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    boolean initialized = false;

    double lastValue = 0d;

    /**
     * Running smoothing state. It is null until the first sensor event.
     */
    protected float[] smoothedValues;

    //Broadcast Receiver for service data
    BroadcastReceiver dataReceiver;

    /**
     * Runs in onCreate and again at the end of each onResume, so the fields follow preference
     * changes made while the activity was paused. Numeric settings stored as strings are parsed
     * here, and a non-numeric value throws NumberFormatException.
     */
    public void loadPreferences() {

        //Prefs
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        logEnabled = prefs.getBoolean("pref_log", true);
        notifEnabled = prefs.getBoolean("pref_sa_notif", true);
        // Seconds. Scheduling multiplies it by 1000 to get milliseconds.
        logInterval = Integer.parseInt(prefs.getString("pref_log_int", "300"));
        units = prefs.getString("pref_Units", "hPa"); //default, in case something goes wrong
        windowIndex = prefs.getInt("w_index", 0);
        minUnitValue = prefs.getInt("pref_units_minvalue", 950);
        unitRange = prefs.getInt("pref_units_range", 80);
        graphZoom = Double.parseDouble(prefs.getString("pref_graph_zoom", "21600"));
        graphYZoom = prefs.getBoolean("pref_graph_yzoom", true);
        userCorrection = prefs.getFloat("pref_user_correction", 0.0f);
        saNotifEnabled = prefs.getBoolean("pref_sa_notif", false);
        maxPressure = Double.parseDouble(prefs.getString("pref_max_value", "1010"));
        minPressure = Double.parseDouble(prefs.getString("pref_min_value", "970"));
        minMaxType = prefs.getString("pref_min_max_type", "none");
        String[] wo = getResources().getStringArray(R.array.zoomValues);

        //Find the index of the selected graph zoom
        int x = 0;
        // If no entry matches, zoomIndex keeps its earlier value, which starts at 0. With
        // duplicate entries the last match wins. A match at the third entry gives zoomIndex 2.
        for (String w : wo){
            if (w.equals(prefs.getString("pref_graph_zoom", "21600"))){
                zoomIndex = x;
            }
            x++;
        }

        // This must follow the units assignment above, since it reads units and userCorrection.
        applyUnitFactor();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    /**
     * Writes the whole "data" table to Barotool/FileName on external storage. FileWriter without
     * append replaces an existing file. Each row holds the id, the formatted time, the stored hPa
     * value and that value times unitFactor. It returns true only after every row is written and
     * the writer closed; any IOException gives false.
     */
    final Boolean exportCsv(String FileName) {
        Boolean success=false;

        // Four quoted column titles; the last is the unit name. With mmHg selected:
        // "#","time","hPa","mmHg".
        String strContentHeader =
                "\"#\"" //_id
                        + ",\"" + "time" + "\""
                        + ",\"" + "hPa" +"\""
                        + ",\""+ prefs.getString("pref_Units", "hPa") + "\""
                        + "\n";

        //Local Vars
        PressureDbHelper dbHelper;
        SQLiteDatabase db;

        //open database
        dbHelper = new PressureDbHelper(this);
        db = dbHelper.getWritableDatabase();

        //write to SD
        BufferedWriter out = null;
        Cursor c = null;
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getAbsolutePath() + "/Barotool/");
            // The result of mkdirs is ignored. If the folder is missing and cannot be made,
            // opening the FileWriter throws the IOException that is handled below.
            dir.mkdirs();
            File file = new File(dir, FileName);
            FileWriter fw = new FileWriter(file);
            out = new BufferedWriter(fw);

            // data
            c = db.query ("data", null, null, null, null, null, null);
            if (c != null) {

                //Headers
                out.write(strContentHeader);

                while (c.moveToNext()) {
                    String line = c.getString(0);
                    line = line + ",";
                    line = line + Helpers.formatDate(c.getString(1));
                    line = line + ",";
                    line = line + c.getString(2);
                    line = line + ",";
                    // A stored value of 1013.25 with the mmHg factor 0.750061505 is written as
                    // about 759.9998, unrounded. parseDouble throws NumberFormatException on
                    // non-numeric text, which is not an IOException and passes out of this method.
                    line = line + Double.parseDouble(c.getString(2))*unitFactor;

                    line = line + "\n";
                    out.write(line);
                }
                c.close();

            }

            // Closing flushes the buffered lines to the file, so success is only set afterwards.
            out.close();

            success = true;

        } catch (IOException e) {
            success = false;
            // A failed write leaves the cursor and the file open; both are closed here.
            if (c != null) c.close();
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
                // the export has already failed
            }
        }

        // The database is closed on both the success and the IOException path.
        db.close();

        return success;

    }

    /** Sensors **/

// Send Pressure Data to GraphFragment
    private void pushPressureToGraph(){
        // This only stores the value on the fragment. Nothing here asks for a redraw.
        GraphFragment fragment = (GraphFragment) getFragmentManager().findFragmentByTag(graphTag);
        if (fragment != null) {
            fragment.pressure=pressure;
        }
    }

    final void refreshGraphFragment() {

        // reloadData runs before redraw, so the redraw shows freshly loaded data.
        GraphFragment fragment = (GraphFragment) getFragmentManager().findFragmentByTag(graphTag);
        if (fragment != null){
            fragment.reloadData();
        }
        if (fragment != null){
            fragment.redraw();
        }
    }

    private void refreshListFragment() {

        ListFragment fragment = (ListFragment) getFragmentManager().findFragmentByTag(listTag);
        if (fragment != null){
            fragment.reloadData();
        }
        if (fragment != null){
            fragment.redraw();
        }
    }

    @Override
    public void updateGraphRange(Double min, Double max){
        // The bounds and applyRange go only to a fragment found by graphTag. Without one, the call
        // does nothing.
        GraphFragment fragment = (GraphFragment) getFragmentManager().findFragmentByTag(graphTag);
        if (fragment != null){
            fragment.graphMin  = min;
            fragment.graphMax  = max;
            fragment.applyRange();
        }
    }

    public void setGraphTag(String tag) {
        graphTag = tag;
    }

    public void setListTag(String tag) {
        listTag = tag;
    }

    /**
     * Exponential smoothing with weight 0.25. For example, a previous value of 1000 and a reading
     * of 1004 give 1000 + 0.25 * 4 = 1001. On the first reading a copy of the raw array becomes
     * the running state, since the framework reuses the event's array for later readings.
     */
    protected float[] smoothValues(float[] values, float[] smoothedValues) {
        float SMOOTH_FACTOR = 0.25f;
        if (smoothedValues == null) {
            return values.clone();
        }
        // The update happens in place, so the array returned is the same state array that was
        // passed in.
        for (int i = 0; i < values.length; i++) {
            smoothedValues[i] = smoothedValues[i] + SMOOTH_FACTOR * (values[i] - smoothedValues[i]);
        }
        return smoothedValues;
    }

    /**
     * Factors convert hPa to the named unit, for example 1 hPa = 0.0295300673669427 inHg. An
     * unrecognised unit name leaves unitFactor at its previous value.
     */
    public void applyUnitFactor(){
        //Conversion factor from hPa to the selected unit
        if (units.equals("mmHg")) unitFactor = 0.750061505;
        if (units.equals("hPa")) unitFactor = 1d;
        if (units.equals("inHg")) unitFactor = 0.0295300673669427;
        if (units.equals("psi")) unitFactor = 0.0145037743897283;
        // A correction of 2 hPa with inHg selected gives unitOffset = 2 * 0.02953 ≈ 0.0591.
        unitOffset = userCorrection*unitFactor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Get Theme and OnCreate
        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(this);
        String stringTheme = sp.getString("pref_theme", "dark");
        // Any theme value other than "dark" selects the light theme.
        if (stringTheme.equals("dark")) {
            setTheme(R.style.BlackTheme);
            theme = "dark";
        }else {
            setTheme(R.style.LightTheme);
            theme = "light";
        }
        // setTheme is called before super.onCreate and setContentView so the chosen theme applies
        // to the inflated layout.
        super.onCreate(savedInstanceState);
        //----------------------
        setContentView(R.layout.activity_main);

        //Load Preferences
        loadPreferences();

        //Get Orientation
        orientation = getResources().getConfiguration().orientation;

        //Ad
        adActive = sp.getBoolean("pref_ad_active", true);

        //ConnectivityReceiver
        this.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        //-----------------------------------------------------------------------------------------
        //Sensor
        // get the sensor service
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // get the pressure sensor
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // register the listener
        sensorRegistered = sensorManager.registerListener(this, pressureSensor,SensorManager.SENSOR_DELAY_NORMAL);

        String mobileItems = PreferenceManager.getDefaultSharedPreferences(this).getString("mobile_list", "NONE");
        if (mobileItems.equalsIgnoreCase("NONE")) {
        }else {
            String separatedItemValues[] = mobileItems.split("::");

            for (int i = 0; i < separatedItemValues.length; i++) {
            }
        }

        //Show Sensor Error
        if (!sensorRegistered) {
            // When the sensor cannot be registered, logging is switched off in preferences. commit
            // writes it synchronously before the dialog appears.
            SharedPreferences sp3 =  PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sp3.edit();
            editor.putBoolean("pref_log", false);
            editor.commit();

            LayoutInflater dialogInflater = LayoutInflater.from(this);
            View dialogView = dialogInflater.inflate(R.layout.dialog_simple, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.sensor_error));
            builder.setView(dialogView);
            TextView textResource = (TextView) dialogView.findViewById(R.id.textView);
            textResource.setText(getResources().getString(R.string.sensor_error_text));
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        //Text sizes in sp
        final DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        // Converts 10, 14 and 18 sp to pixels with the display's scale. At a scaled density of 2,
        // 10 sp becomes 20 px.
        textSizeSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, displayMetrics);
        textSizeMedium = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics);
        textSizeLarge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, displayMetrics);


        //Logging
        //Phone Service
        boolean isRunning = (PendingIntent.getService(getApplicationContext(), 1234,
                new Intent(getApplicationContext(), BaroService.class),
                PendingIntent.FLAG_NO_CREATE) != null);

        //Wearable Service
        boolean isWRunning = (PendingIntent.getService(getApplicationContext(), 5678,
                new Intent(getApplicationContext(), WService.class),
                PendingIntent.FLAG_NO_CREATE) != null);

        //create service if enabled and not already running
        if (isRunning) {
            //stop/remove service if not enabled
            if (!logEnabled) {
                // Logging is off but an alarm exists. getService with the same code and intent
                // returns that PendingIntent, so cancel removes the alarm.
                AlarmManager alarmManager;
                alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent i = new Intent(getApplicationContext(), BaroService.class);
                PendingIntent pIntent = PendingIntent
                        .getService(getApplicationContext(), 1234, i,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pIntent);
            }
        } else {
            //schedule service if enabled
            if (logEnabled){
                AlarmManager alarmManager;
                alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent i = new Intent(getApplicationContext(), BaroService.class);
                PendingIntent pIntent = PendingIntent
                        .getService(getApplicationContext(), 1234, i,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                // First run is now, then every logInterval seconds; the default 300 gives 300000
                // ms. The multiplication is done in int, so values above 2147483 seconds overflow.
                alarmManager.setInexactRepeating(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(),
                        (logInterval*1000),
                        pIntent);
            }
        }

        // An existing wearable alarm is left unchanged here, whatever the current preferences are.
        if (isWRunning) {

        }else{
            //schedule wearable service if enabled
            if (logEnabled && notifEnabled){

                // The wearable alarm never repeats more often than every 1800 seconds. A
                // logInterval of 300 gives 1800 * 1000 ms, while 3600 gives 3600 * 1000 ms. Both
                // branches register request code 5678, so only one WService alarm exists.
                if  (logInterval >= 1800) {
                    AlarmManager alarmManager;
                    //Start Wearable Notify Service
                    alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent ii = new Intent(getApplicationContext(), WService.class);
                    PendingIntent wpIntent = PendingIntent
                            .getService(getApplicationContext(), 5678, ii,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setInexactRepeating(
                            AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis(),
                            logInterval * 1000,
                            wpIntent);
                }else{
                    AlarmManager alarmManager;
                    //Start Wearable Notify Service
                    alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent i = new Intent(getApplicationContext(), WService.class);
                    PendingIntent pIntent = PendingIntent
                            .getService(getApplicationContext(), 5678, i,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.setInexactRepeating(
                            AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis(),
                            1800*1000,
                            pIntent);
                }
            }
        }

        //BroadcastReceiver for service data
        dataReceiver = new DataBroadcastReceiver(this);

        //Pager
        pager = new FragmentViewPager(this);
        // The pager is the one from the layout, so the layout's R.id.pager element must be a
        // FragmentViewPager for this cast to succeed.
        pager = (FragmentViewPager)findViewById(R.id.pager);
        GraphPagerAdapter graphPagerAdapter = new GraphPagerAdapter(this, this, getFragmentManager());
        pager.setAdapter(graphPagerAdapter);
        // The page listener receives this activity.
        pager.setOnPageChangeListener(new PageChangeListener(this));

        //end of onCreate
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Settings and the database screen set ret to true. Export and calibrate leave it false,
        // so the superclass handler also runs for them.
        boolean ret=false;
        //Settings
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this.getBaseContext(), SettingsActivity.class);
            this.startActivity(intent);
            ret=true;
        }
        else if(id == R.id.edit_db) {
            Intent intent = new Intent(this.getBaseContext(), dbAcctivity.class);
            this.startActivity(intent);
            ret=true;
        }else if (id == R.id.action_export_csv) {
            new ExportCsvTask(this).execute("");
        }else if (id == R.id.action_calibrate) {
            // The dialog starts from the stored correction in the current unit. At 1000 hPa with
            // hPa selected and a correction of 1.5, it shows 1001.5 with a hint of 1.5.
            // String.format uses the default locale, so the decimal separator follows it.
            calibrateOffset = 0;
            calibrateOffset = userCorrection*unitFactor;
            hintOffset = 0;
            calibratedPressure = pressure*unitFactor+calibrateOffset;

            LayoutInflater dialogInflater = LayoutInflater.from(this);
            View dialogView = dialogInflater.inflate(R.layout.dialog_calibrate, null);


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.action_calibrate));
            builder.setView(dialogView);

            // Kept in fields rather than locals so the views stay reachable after this method
            // returns.
            calibrateValueView  = (TextView) dialogView.findViewById(R.id.tvvalue);
            calibrateHintView  = (TextView) dialogView.findViewById(R.id.textView);
            Button buttonUp = (Button) dialogView.findViewById(R.id.button);
            Button buttonDown =(Button) dialogView.findViewById(R.id.button2);


            //Show Pressure
            calibrateValueView.setText(String.format("%.1f", calibratedPressure));
            calibrateHintView.setText(String.format("%.1f", calibrateOffset+hintOffset));
            //---------------------------------------------

            buttonUp.setOnClickListener(new MenuCalibrateUpListener(this));

            buttonDown.setOnClickListener(new MenuCalibrateDownListener(this));

            builder.setPositiveButton("OK",
                    new MenuCalibrateOkListener(this)
            );

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        if (ret){

        }else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onPause() {
        // The paused flag is set and both sensor and data listeners are removed, pairing with the
        // registrations in onResume.
        paused = true;

        // unregister listener
        sensorManager.unregisterListener(this);
        // unregister broadcast receiver for service data
        unregisterReceiver(dataReceiver);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        //register listener on resume
        sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // listen for new data and unit changes
        registerReceiver(dataReceiver, new IntentFilter("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA"));
        // The same receiver is registered with three filters. A single unregisterReceiver in
        // onPause removes all of them.
        registerReceiver(dataReceiver, new IntentFilter("caldezo.barotool.barotool.action.ACTION_SETTINGS_UNIT_CHANGE"));
        registerReceiver(dataReceiver, new IntentFilter("caldezo.barotool.barotool.action.ACTION_WSERVICE_SEND_DATA"));

        //Refresh Graph
        if (graphTag != null){
            refreshGraphFragment();
        }
        //Refresh List
        if (listTag != null){
            // Detaching and reattaching in one transaction makes the list fragment rebuild its
            // view.
            Fragment listFragment = getFragmentManager().findFragmentByTag(listTag);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(listFragment);
            ft.attach(listFragment);
            ft.commit();
        }
        //Refresh List
        if (listTag != null){
            refreshListFragment();
        }

        // get preferences that might have been changed
        loadPreferences();
    }
    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    /**
     * Same setup as the menu's calibrate item, but with no title and the Calibrate* listener
     * classes. onCalibrateRequested opens it.
     */
    public void showCalibrateDialog() {

        calibrateOffset = 0;
        calibrateOffset = userCorrection*unitFactor;
        hintOffset = 0;
        calibratedPressure = pressure*unitFactor+calibrateOffset;

        LayoutInflater dialogInflater = LayoutInflater.from(this);
        View dialogView = dialogInflater.inflate(R.layout.dialog_calibrate, null);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setView(dialogView);

        calibrateValueView  = (TextView) dialogView.findViewById(R.id.tvvalue);
        calibrateHintView  = (TextView) dialogView.findViewById(R.id.textView);
        Button buttonUp = (Button) dialogView.findViewById(R.id.button);
        Button buttonDown =(Button) dialogView.findViewById(R.id.button2);


        //Show Pressure
        calibrateValueView.setText(String.format("%.1f", calibratedPressure));
        calibrateHintView.setText(String.format("%.1f", calibrateOffset+hintOffset));
        //---------------------------------------------

        buttonUp.setOnClickListener(new CalibrateUpListener(MainActivity.this));

        buttonDown.setOnClickListener(new CalibrateDownListener(MainActivity.this));

        builder.setPositiveButton("OK",
                new CalibrateOkListener(MainActivity.this)
        );

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Each event updates the running smoothed state. Only the first component is used as pressure
     * and then handed to the graph.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // smooth values
        smoothedValues = smoothValues(event.values, smoothedValues);

        pressure = smoothedValues[0];
        pushPressureToGraph();

    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // unused
    }

    @Override
    public void onExportRequested() {
        // Starts the same export task as the menu item.
        new ExportCsvTask(this).execute("");
    }

    @Override
    public void onCalibrateRequested() {
        showCalibrateDialog();
    }

    @Override
    public void onStatusMessage(String message) {
    }

    /**
     * This stores the bounds only. Pushing a range into the graph fragment happens in
     * updateGraphRange.
     */
    @Override
    public void setGraphBounds(Double graphMin, Double graphMax) {
        this.graphMax = graphMax;
        this.graphMin = graphMin;
    }
}
