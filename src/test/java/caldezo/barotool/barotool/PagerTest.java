/*
 * Checks MainActivity's vertical pager: an upward drag moves to page 1, the graph, and a downward
 * drag moves back. A Tab key press also pages forward, and a tablet-sized portrait layout shows
 * both pages at once. swipe builds a touch gesture by hand and then advances the pager's scroll,
 * because Robolectric draws no frames. lastScreen reads the screen name of the tracker's latest
 * hit, which each page change reports.
 */
package caldezo.barotool.barotool;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/** The vertical pager of the started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    /**
     * Sends one down event, five moves 50 ms apart and an up event at 300 ms, all at x 100. For
     * example, fromY 800 to toY 200 passes through 680, 560, 440, 320 and 200.
     */
    static void swipe(View pager, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, toY, 0));
        // Robolectric draws no frames: two after the settle time end the pager's scroll
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll();
        pager.computeScroll();
        // Runs whatever was posted when the scroll ended, such as the page-change report to the
        // tracker.
        ShadowLooper.idleMainLooper();
    }

    static String lastScreen(MainActivity activity) {
        // Takes the "&cd" value of the newest hit; with no hits at all, get(-1) throws.
        return activity.tracker.hits.get(activity.tracker.hits.size() - 1).get("&cd");
    }

    @Test
    public void swipeBringsGraphAndBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VerticalViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // Read after layout; the swipes are fractions of it, so they work at any screen size.
        int height = pager.getHeight();

        // From 80% down to 20% of the height is an upward drag, which brings the next page.
        swipe(pager, height * 0.8f, height * 0.2f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("GRAPHVIEW", lastScreen(activity));
        // on a phone the depth transformer shrinks the page moved away
        assertEquals(0.85f, pager.getChildAt(0).getScaleX(), 1e-6);
        // The current page keeps full scale.
        assertEquals(1f, pager.getChildAt(1).getScaleX(), 1e-6);

        swipe(pager, height * 0.2f, height * 0.8f);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("ANALOGVIEW", lastScreen(activity));
    }

    @Test
    public void tabKeyPagesToGraph() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VerticalViewPager pager = activity.findViewById(R.id.pager);
        // Both down and up are dispatched, as a real key press would give.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_TAB));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp-port")
    public void tabletInPortraitShowsBothPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VerticalViewPager pager = activity.findViewById(R.id.pager);
        // With this configuration screenScale is 2 and each page takes half the pager's height, so
        // both pages fit without scrolling.
        assertEquals(2.0f, activity.screenScale, 0);
        assertEquals(pager.getHeight() / 2, pager.getChildAt(0).getHeight());
        assertEquals(pager.getHeight() / 2, pager.getChildAt(1).getHeight());
        assertEquals(0, pager.getScrollY());
        // no transformer: the page that is not current keeps its size
        assertEquals(1f, pager.getChildAt(1).getScaleX(), 0);
    }
}
