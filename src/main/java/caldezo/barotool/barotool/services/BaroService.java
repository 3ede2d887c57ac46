package caldezo.barotool.barotool.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Collects pressure samples, drops outliers, hands one averaged value to PressureSaveTask, then
 * stops itself.
 */
public class BaroService extends Service implements SensorEventListener {
    SensorManager sensorManager = null;
    private Sensor pressureSensor = null;
    Context context = this;
    int sampleCount = 1;
    private float referenceValue = 0;
    float lastPressure;
    boolean saving = false;
    boolean logAutoCorrection = false;
    float userCorrection;
    float autoCorrection;
    private ArrayList samples = new ArrayList();
    private ArrayList filteredSamples = new ArrayList();
    private Handler handler = new Handler();
    private long startTime = 0;

    // Reset sample count by posting a delayed runnable
    private Runnable sampleTimeout = new BaroSampleResetRunnable(this);

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A stop before the timeout, or by the system while listening, releases both.
        handler.removeCallbacks(sampleTimeout);
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Pull in saved prefs:
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        userCorrection = sp.getFloat("pref_user_correction", 0);
        autoCorrection = sp.getFloat("pref_correct_auto", 0);
        logAutoCorrection = sp.getBoolean("pref_log_autocor", false);
        lastPressure = sp.getFloat("pref_last_value", 0);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // context is this service, so the cast registers this instance as the sensor listener.
        sensorManager.registerListener(((SensorEventListener) context), pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // The timeout is scheduled only on the first start of this instance. Later starts
        // re-register the listener but do not reschedule it.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            //After 25 seconds, push the sample count past the limit so the collected samples get saved.
            handler.removeCallbacks(sampleTimeout);
            // 5 * 5 * 1000 = 25000 ms.
            handler.postDelayed(sampleTimeout, 5 * 5 * 1000);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long timeStamp = event.timestamp;
        float pressureValue = event.values[0];
        // sampleCount starts at 1, so eight events fill the window unless the timeout sets it to
        // 10 first. Readings of 300 or below, and readings arriving during a save, are counted but
        // not kept.
        if (sampleCount < 9) {
            if (pressureValue > 300 && !saving) {
                samples.add(pressureValue);
            }
            sampleCount++;
        } else if (!saving && samples.size() > 0) {
            // Save a value on every set of 10 counts
            // Filter samples so we ignore things too far away from the mean
            int totalSamples = samples.size();
            float sum = 0;
            for (int i = 0; i < totalSamples; i++) {
                sum += (float) samples.get(i);
            }
            float average = sum / samples.size();

            float stdSum = 0;
            float stdDev;
            // Sum squares
            for (int i = 0; i < totalSamples; i++) {
                stdSum += (average - (float) samples.get(i)) * (average - (float) samples.get(i));
            }
            // sqrt sum of squares to get Standard Deviation
            stdDev = (float) Math.sqrt(stdSum / samples.size());

            // Add values within 1 standard deviations to the filtered samples list
            // Exclude everything else
            for (int i = 0; i < totalSamples; i++) {
                // Bounds are strict. If every sample is equal, stdDev is 0 and nothing passes, so
                // the mean is stored instead.
                if ((float) samples.get(i) < average + stdDev && (float) samples.get(i) > average - stdDev) {
                    filteredSamples.add(samples.get(i));
                }
            }
            // Another day, another average
            int filteredTotalSamples = filteredSamples.size();
            float filteredSum = 0;
            for (int i = 0; i < filteredTotalSamples; i++) {
                filteredSum += (float) filteredSamples.get(i);
            }
            // PressureSaveTask sets saving in onPreExecute on this thread, so later events fall
            // through to the stop branch.
            if (!saving) {
                new PressureSaveTask(BaroService.this).execute(filteredTotalSamples == 0 ? average : filteredSum / filteredTotalSamples);
            }
        } else {
            // Reached when a save is already running or when no reading above 300 was kept. Either
            // way, listening ends.
            sensorManager.unregisterListener(((SensorEventListener) context));
            stopSelf();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

}
