/*
 * Robolectric tests of the barometer gauges. Sensor readings go through the shadow SensorManager
 * and are checked on MainActivity's AnalogBar, along with unit and window changes and trend arrows
 * read from preferences; the gauge views are also measured and drawn off-screen. The @Before
 * method adds a pressure sensor for each test, so the activity finds a barometer at setup. shown()
 * adds the gauge's minValue back to getSpeed, since the tests treat getSpeed as the distance from
 * the bottom of the scale.
 */
package caldezo.barotool.barotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import caldezo.barotool.barotool.widgets.AnalogView;
import caldezo.barotool.barotool.widgets.AnalogViewHorizontal;
import caldezo.barotool.barotool.widgets.RimViewHorizontal;

/** The barometer reading on the gauge of the started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GaugeTest {
    SensorManager sensors;
    Sensor barometer;

    @Before
    public void addBarometer() {
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors).addSensor(barometer);
    }

    void read(float hPa) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(barometer)
                .setValues(new float[]{hPa}).setTimestamp(1).build());
        // Idling ten seconds ahead lets any work the reading posts with a delay of up to that long
        // run before the assertions.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    static double shown(AnalogView gauge) {
        return gauge.getSpeed() + gauge.minValue;
    }

    @Test
    public void readingShowsInChosenUnit() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        read(1013.2f);
        AnalogView gauge = controller.get().findViewById(R.id.AnalogBar);
        assertEquals(1013.2, shown(gauge), 0.05);
        assertEquals("hPa", gauge.logoText);

        // Switching to inHg with a window of 28 to 33 and then resuming must show the last reading
        // converted: 1013.2 hPa is about 29.92 inHg.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putString("pref_Units", "inHg")
                .putInt("pref_units_minvalue", 28).putInt("pref_units_range", 5).commit();
        controller.pause().resume();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("inHg", gauge.logoText);
        assertEquals(29.92, shown(gauge), 0.01);
    }

    @Test
    public void gaugeKeepsUpdatingWhenItsFragmentIsAddedAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment gaugePage = fragments.findFragmentByTag(activity.analogFragmentTag);
        // The container id is read before the removal, because afterwards the fragment's view no
        // longer has this parent.
        int container = ((View) gaugePage.getView().getParent()).getId();
        fragments.beginTransaction().remove(gaugePage).commitNow();
        // Adding the same fragment instance back under the same tag gives it a new view, and the
        // next reading must reach the new AnalogBar.
        fragments.beginTransaction().add(container, gaugePage, activity.analogFragmentTag).commitNow();
        read(1013.2f);
        assertEquals(1013.2, shown(activity.findViewById(R.id.AnalogBar)), 0.05);
    }

    @Test
    public void windowShiftsWhenReadingLeavesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        read(1045f);
        // 15 hPa over 950..1030 moves the window up by 20
        assertEquals(970, MainActivity.unitsMinValue);
        AnalogView gauge = activity.findViewById(R.id.AnalogBar);
        // The gauge and the static MainActivity.unitsMinValue must agree. shown() then gives 1045,
        // from a speed of 75 over the new minimum of 970.
        assertEquals(970, gauge.minValue);
        assertEquals(1045, shown(gauge), 0.05);
    }

    @Test
    public void storedTrendsShowAsArrowsAndValues() {
        // Each stored trend is three numbers joined by "::", and the third shows with two
        // decimals. The 1 h and 12 h entries are the same string yet get different arrows, so the
        // arrow depends on the period as well as the values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("w_index_1htrend", "1013.0::1012.0::1.0")
                .putString("w_index_6htrend", "1010.0::1012.0::-2.0")
                .putString("w_index_12htrend", "1013.0::1012.0::1.0").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("1.00", ((TextView) activity.findViewById(R.id.textView4)).getText().toString());
        assertEquals("-2.00", ((TextView) activity.findViewById(R.id.textView5)).getText().toString());
        assertEquals(R.drawable.aup64, arrow(activity, R.id.imageView));
        assertEquals(R.drawable.adown64, arrow(activity, R.id.imageView3));
        assertEquals(R.drawable.aright64, arrow(activity, R.id.imageView2));
    }

    static int arrow(MainActivity activity, int id) {
        // getCreatedFromResId reports which drawable resource the ImageView was given, so the
        // arrows are compared by resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Measuring with EXACTLY specs and laying out at the origin gives the view that exact size
     * without an activity, ready to be drawn to a bitmap.
     */
    static <V extends View> V laidOut(V gauge, int width, int height) {
        gauge.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        gauge.layout(0, 0, width, height);
        return gauge;
    }

    static Bitmap drawn(View gauge) {
        // The bitmap takes the size set by laidOut, so the view must be laid out first with a
        // non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A change after the first draw shows as it does on a gauge that had it from the start. */
    static <V extends View> void assertRedrawn(Supplier<V> gauge, Consumer<V> change) {
        // late is drawn once before the change, so anything cached on that first draw must be
        // rebuilt; early gets the change before it is ever drawn.
        V late = gauge.get();
        drawn(late);
        change.accept(late);
        V early = gauge.get();
        change.accept(early);
        Bitmap shown = drawn(late);
        // late must match early pixel for pixel and must differ from a fresh unchanged gauge, so
        // the change is visible and not hidden behind a stale cached dial.
        assertTrue(shown.sameAs(drawn(early)));
        assertFalse(shown.sameAs(drawn(gauge.get())));
    }

    /**
     * Native graphics mode makes Robolectric paint real pixels, which the bitmap comparisons in
     * assertRedrawn depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scaleAndColourChangesRedrawTheCachedDial() {
        Context app = RuntimeEnvironment.getApplication();
        Supplier<AnalogView> portrait = () -> laidOut(new AnalogView(app), 400, 400);
        assertRedrawn(portrait, gauge -> gauge.setDefaultColor(Color.YELLOW));
        assertRedrawn(portrait, gauge -> gauge.setMajorTickStep(5));
        assertRedrawn(portrait, gauge -> gauge.setMinorTicks(3));
        Supplier<AnalogViewHorizontal> landscape = () -> laidOut(new AnalogViewHorizontal(app), 400, 200);
        assertRedrawn(landscape, gauge -> gauge.setDefaultColor(Color.YELLOW));
        assertRedrawn(landscape, gauge -> gauge.setMajorTickStep(5));
        assertRedrawn(landscape, gauge -> gauge.setMinorTicks(3));
    }

    @Test
    public void halfDialsWithOneUnspecifiedSideAreTwiceAsWideAsTall() {
        Context app = RuntimeEnvironment.getApplication();
        // Each gauge has one side fixed and the other unspecified. An exact width of 400 gives a
        // height of 200, and at most 150 in height gives 150 tall and 300 wide, both 2:1.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (View gauge : new View[]{new AnalogViewHorizontal(app), new RimViewHorizontal(app)}) {
            gauge.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), unspecified);
            assertEquals(400 + "x" + 200, gauge.getMeasuredWidth() + "x" + gauge.getMeasuredHeight());
            gauge.measure(unspecified, MeasureSpec.makeMeasureSpec(150, MeasureSpec.AT_MOST));
            assertEquals(300 + "x" + 150, gauge.getMeasuredWidth() + "x" + gauge.getMeasuredHeight());
        }
    }

    /**
     * The land qualifier loads landscape resources, where the AnalogBar id is expected to be the
     * horizontal gauge.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsHorizontalGauge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        read(1013.2f);
        assertTrue(activity.findViewById(R.id.AnalogBar) instanceof AnalogViewHorizontal);
        // This adds the static unitsMinValue instead of the gauge's own minValue, so it also
        // checks that the two agree in landscape.
        assertEquals("1013.2", String.format("%.1f", ((AnalogViewHorizontal) activity.findViewById(R.id.AnalogBar)).getSpeed()
                + MainActivity.unitsMinValue));
    }
}
