/*
 * Runs MainActivity against a simulated barometer and feeds it each reading from the readings
 * property, one second apart. It then prints the value the gauge shows, the gauge window and the
 * three trend labels, and renders the whole window to a PNG. The barometer must be registered
 * before the activity is built. The looper must also be idled after each event, so that the
 * activity's listener and any delayed work see the readings in order.
 */
package caldezo.barotool.barotool;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import caldezo.barotool.barotool.widgets.AnalogView;

/**
 * The start: launches MainActivity under Robolectric with a barometer that gives the readings of
 * -Dreadings (hPa, comma separated), prints what the gauge shows and saves target/screens/main.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The barometer is added to the shadow sensor manager before the activity exists, so
        // MainActivity's setup finds a pressure sensor to listen to.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors).addSensor(barometer);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without -Dreadings the four defaults are used; each entry is trimmed, so "1012.6,
        // 1013.0" parses the same as the list without spaces.
        for (String reading : System.getProperty("readings", "1012.6,1013.0,1013.4,1013.2").split(",")) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(barometer)
                    .setValues(new float[]{Float.parseFloat(reading.trim())}).setTimestamp(System.nanoTime()).build());
            // Advancing the main looper one second per reading lets work that the activity posts
            // with a delay run between events.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);

        AnalogView gauge = activity.findViewById(R.id.AnalogBar);
        // The gauge's getSpeed is offset from minValue, so the sum is the reading shown; the
        // window runs from unitsMinValue to unitsMinValue plus unitsRange.
        System.out.printf("Gauge: %.1f %s (window %d to %d)%n", gauge.getSpeed() + gauge.minValue, gauge.logoText,
                MainActivity.unitsMinValue, MainActivity.unitsMinValue + MainActivity.unitsRange);
        System.out.println("Trend 1h: " + ((TextView) activity.findViewById(R.id.textView4)).getText());
        System.out.println("Trend 6h: " + ((TextView) activity.findViewById(R.id.textView5)).getText());
        System.out.println("Trend 12h: " + ((TextView) activity.findViewById(R.id.textView6)).getText());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size; in NATIVE graphics mode, draw paints
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates target/screens when it is absent, so the stream below can open the file.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screens/main.png");
    }
}
