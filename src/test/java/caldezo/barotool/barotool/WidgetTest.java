/*
 * Places the two home-screen widget providers through the app-widget shadow. It checks what they
 * draw and store when a reading broadcast arrives, how the arc widget's progress is derived, and
 * how the image size follows the height option. read sends the same broadcast the services send,
 * then picks out the provider instance that received it so that its fields can be asserted.
 * Preferences written before createWidget or before a broadcast decide the units and limits used.
 */
package caldezo.barotool.barotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The two home-screen widgets, placed through the app-widget shadow. The default (legacy)
 * graphics mode keeps these runs on every host; the bitmaps are drawn for real only in NATIVE mode.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    Bitmap bitmap(int widgetId, int imageId) {
        // Reads back the bitmap set on the widget's image view; the cast throws if the drawable is
        // not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) widgets.getViewFor(widgetId).findViewById(imageId)).getDrawable()).getBitmap();
    }

    /** Broadcasts a reading in hPa as the services do and returns the manifest receiver of the given class. */
    <T> T read(String hPa, Class<T> provider) {
        Intent reading = new Intent("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA_WIDGET").putExtra("value", hPa);
        app.sendBroadcast(reading);
        // Idling delivers the broadcast to the manifest receivers before they are looked up.
        ShadowLooper.idleMainLooper();
        // Returns the first receiver of the requested class, or null when none matches, in which
        // case the caller's field access throws.
        for (Object r : shadowOf(app).getReceiversForIntent(reading)) if (provider.isInstance(r)) return provider.cast(r);
        return null;
    }

    void assertTapOpensMain(int widgetId) {
        // Clicking the base layout fires the widget's click intent, which the shadow records as
        // the next started activity.
        widgets.getViewFor(widgetId).findViewById(R.id.baseLayout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void donutWidgetShowsBroadcastReading() {
        // 1012.24 hPa times 0.750061505 is about 759.24, which the assertion below expects as
        // 759.2 mmHg.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_Units", "mmHg").commit();
        int id = widgets.createWidget(BaroWidget.class, R.layout.widget_min_exp2);
        Bitmap placed = bitmap(id, R.id.imageView8);
        BaroWidget widget = read("1012.24", BaroWidget.class);
        assertEquals("759.2", widget.displayValue);
        assertEquals("mmHg", widget.unitLabel);
        // assertNotSame proves only that the bitmap object was replaced after the reading, not
        // what it shows.
        assertNotSame(placed, bitmap(id, R.id.imageView8));
        assertTapOpensMain(id);
    }

    @Test
    public void arcWidgetShowsBroadcastReading() {
        int id = widgets.createWidget(BaroWidgetExp.class, R.layout.widget_min_exp);
        Bitmap placed = bitmap(id, R.id.imageView7);
        BaroWidgetExp widget = read("1000.4", BaroWidgetExp.class);
        assertEquals("1000.4", widget.displayValue);
        assertNotSame(placed, bitmap(id, R.id.imageView7));
        assertTapOpensMain(id);
    }

    @Test
    public void arcProgressIsShareBetweenMinAndMaxClampedAtZero() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_Units", "inHg")
                .putString("pref_min_value", "970").putString("pref_max_value", "1010").commit();
        widgets.createWidget(BaroWidgetExp.class, R.layout.widget_min_exp);
        // The expected progress is (value − 970) / (1010 − 970) × 100. For 990 that gives 50, and
        // 1020 gives 125, with no cap at 100. 960 would give −25 but reads 0. The inHg unit
        // setting does not change these numbers.
        assertEquals(50, read("990", BaroWidgetExp.class).progress);
        assertEquals(125, read("1020", BaroWidgetExp.class).progress);
        assertEquals(0, read("960", BaroWidgetExp.class).progress);
    }

    @Test
    public void sizeStepFollowsHeight() {
        int one = widgets.createWidget(BaroWidget.class, R.layout.widget_min_exp2);
        int two = widgets.createWidget(BaroWidgetExp.class, R.layout.widget_min_exp);
        // Each pair is a maximum height option and the expected side of the square bitmap drawn
        // for it.
        int[][] heightToSide = {{80, 144}, {200, 288}, {300, 432}};
        for (int[] step : heightToSide) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, step[0]);
            // Both widgets get the same options, so one loop checks the two providers together.
            AppWidgetManager.getInstance(app).updateAppWidgetOptions(one, options);
            AppWidgetManager.getInstance(app).updateAppWidgetOptions(two, options);
            assertEquals(step[1], bitmap(one, R.id.imageView8).getWidth());
            assertEquals(step[1], bitmap(two, R.id.imageView7).getWidth());
        }
        // a later reading is drawn at the stored step
        read("1000", BaroWidget.class);
        // After the last step (height 300), the bitmap drawn for the new reading is still 432 tall
        // on both widgets.
        assertEquals(432, bitmap(one, R.id.imageView8).getHeight());
        assertEquals(432, bitmap(two, R.id.imageView7).getHeight());
    }
}
