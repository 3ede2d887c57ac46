/*
 * Starts MainActivity over rows written straight into the data table and checks what GraphFragment
 * plots, how it pages in older rows, and how the viewport and gauge bounds follow. AsyncTasks run
 * inline in every test, so a history load finishes within the looper idle that follows it. Stored
 * rows sit at T0 plus a multiple of step seconds, with values counting up from 1000, so each
 * count, time and value in the assertions can be traced back to a row number. The last tests build
 * GraphFragment directly and exercise its bucketing, its y fitting and DataUtils.calcInterval
 * without a screen.
 */
package caldezo.barotool.barotool.analog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import caldezo.barotool.barotool.DataUtils;
import caldezo.barotool.barotool.DatabaseHelper;
import caldezo.barotool.barotool.MainActivity;

/** The graph page of the started MainActivity, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {
    /**
     * T0 is in seconds while the graph works in milliseconds, hence the T0 * 1000 in the
     * assertions.
     */
    static final long T0 = 1_700_000_000L;  // seconds

    @Before
    public void runTasksInline() {
        // Each history task then runs on the calling thread instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Stores n rows, `step` seconds apart from T0, with values 1000, 1001, .... */
    static void store(int n, int step) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int i = 0; i < n; i++) {
            ContentValues row = new ContentValues();
            // Time and value are stored as strings, the same form the broadcasts in send carry.
            row.put("time", String.valueOf(T0 + i * step));
            row.put("value", String.valueOf(1000 + i));
            db.insert("data", null, row);
        }
        db.close();
    }

    /** Stores the rows and starts the screen. */
    static MainActivity start(int n, int step) {
        store(n, step);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The extra idle lets tasks posted during setup, such as the first page load, run before
        // the fragments are inspected.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static <T> T find(MainActivity activity, Class<T> type) {
        // get throws NoSuchElementException if no fragment of the type is attached.
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    static void send(String value, long time) {
        Intent reading = new Intent("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA");
        reading.putExtra("value", value).putExtra("time", String.valueOf(time));
        RuntimeEnvironment.getApplication().sendBroadcast(reading);
        // Idling delivers the broadcast to the activity's receiver before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storedAndBroadcastReadingsAreGraphed() throws Exception {
        // Twelve rows five minutes apart: times T0 to T0 + 3300, values 1000 to 1011.
        MainActivity activity = start(12, 300);
        GraphFragment graph = find(activity, GraphFragment.class);
        // the first page starts after the newest row (rowOffset 1): rows 0..10, one point each
        assertEquals(11, graph.series.g());
        assertEquals(T0 * 1000, graph.series.h(), 0);
        assertEquals(1010, graph.series.c(10), 0);
        assertEquals(View.GONE, graph.statusText1.getVisibility());
        // a span shorter than the zoom is shown whole; y gets a margin of 1 hPa
        assertEquals(T0 * 1000, graph.graphViewport.minX, 0);
        // Values 1000 to 1010 on the page, widened by the 1 hPa margin, give 999 to 1011.
        assertEquals(999, graph.graphViewport.minY, 0);
        assertEquals(1011, graph.graphViewport.maxY, 0);
        // the table's bounds reach the gauge, the series' time bounds the activity
        AnalogFragment gauge = find(activity, AnalogFragment.class);
        // The gauge bounds cover all twelve rows, so its maximum is 1011 from the newest row,
        // which the page skipped.
        assertEquals(1000, gauge.minValue, 0);
        assertEquals(1011, gauge.maxValue, 0);
        Field to = MainActivity.class.getDeclaredField("maxTime");
        to.setAccessible(true);
        // maxTime is private, so reflection reads it; row 10 sits at T0 + 3000 s.
        assertEquals((T0 + 3000) * 1000, to.getDouble(activity), 0);

        // The broadcast reading comes an hour after T0, and maxY becomes 1012.5 + 1.
        send("1012.5", T0 + 3600);
        assertEquals(12, graph.series.g());
        assertEquals((T0 + 3600) * 1000, graph.series.j(), 0);
        assertEquals(1012.5, graph.series.c(11), 0);
        assertEquals(1013.5, graph.graphViewport.maxY, 0);
    }

    @Test
    public void returnsToScreenRestartPaging() {
        store(2, 300);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        GraphFragment graph = find(main.get(), GraphFragment.class);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int trip = 0; trip < 2; trip++) {
            // A full pause-stop-restart-resume cycle must reload the table from the start rather
            // than add to the previous page.
            main.pause().stop().restart().resume();
            // At most ten tasks are run; a chained history load would leave the looper busy and
            // fail the check below.
            for (int i = 0; i < 10 && !looper.isIdle(); i++)
                looper.runOneTask();
            // one page of the table, read again from the first row; no history load chained
            assertTrue(looper.isIdle());
            // Each trip expects offset 3 and one point, the same result as the first start.
            assertEquals(3, graph.rowOffset);
            assertEquals(1, graph.series.g());
        }
    }

    @Test
    public void chainedHistoryPageKeepsLoadFlagUntilItFinishes() {
        MainActivity activity = start(10, 300);
        GraphFragment graph = find(activity, GraphFragment.class);
        // a four-row page read from the first row again: the span stays under the zoom
        graph.rowOffset = 1;
        graph.rowsLoaded = 0.0;
        graph.pageSize = 4;
        new HistoryLoadTask(graph).execute(1);
        // Running a single task finishes the first page, which has already started the second.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // the first page chained the second, which is still to finish
        assertEquals(9, graph.rowOffset);
        assertTrue(graph.dataExhausted);
        // Once the chained page finishes, the flag is false and the offset stays at 9.
        ShadowLooper.idleMainLooper();
        assertEquals(9, graph.rowOffset);
        assertEquals(false, graph.dataExhausted);
    }

    @Test
    public void emptyTableShowsPlaceholderUntilFirstReading() {
        MainActivity activity = start(0, 0);
        GraphFragment graph = find(activity, GraphFragment.class);
        assertEquals(1, graph.series.g());
        // The single placeholder point sits at 950, and the status text is shown.
        assertEquals(950, graph.series.c(0), 0);  // pref_units_minvalue
        assertEquals(View.VISIBLE, graph.statusText1.getVisibility());

        // The first reading replaces the placeholder rather than adding a second point.
        send("1012.5", T0);
        assertEquals(1, graph.series.g());
        assertEquals(1012.5, graph.series.c(0), 0);
        assertEquals(T0 * 1000, graph.series.h(), 0);
    }

    @Test
    public void draggingToOldestPointLoadsNextPage() {
        // 144 rows a page (six hours of five-minute steps); the first page spans twelve hours
        MainActivity activity = start(300, 300);
        GraphFragment graph = find(activity, GraphFragment.class);
        assertEquals(144, graph.series.g());
        View chart = graph.graphView;
        long t = SystemClock.uptimeMillis();
        // The drag runs rightward across the whole chart width, which reaches the oldest point and
        // loads the next page.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, chart.getWidth(), 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, chart.getWidth(), 100, 0));
        ShadowLooper.idleMainLooper();
        // Two pages of 144 points; the offset is 1 + 144 + 144 = 289.
        assertEquals(288, graph.series.g());
        assertEquals(289, graph.rowOffset);

        // no load away from the oldest point, nor while a load runs, nor once every row is read
        graph.graphViewport.a(graph.series.h() + 1e7);
        new FragmentRangeListener(graph).a();
        assertEquals(289, graph.rowOffset);
        graph.graphViewport.a(graph.series.h());
        // dataExhausted is set by hand, and the listener must not start another load while it is
        // true.
        graph.dataExhausted = true;
        new FragmentRangeListener(graph).a();
        assertEquals(289, graph.rowOffset);
        graph.dataExhausted = false;
        new FragmentRangeListener(graph).a();
        // The third page holds only the 11 remaining rows, 288 + 11 = 299, while the offset still
        // steps by 144 to 433.
        ShadowLooper.idleMainLooper();
        assertEquals(299, graph.series.g());
        assertEquals(433, graph.rowOffset);
        graph.graphViewport.a(graph.series.h());
        // All 299 rows are loaded, so a further call at the oldest point starts nothing.
        new FragmentRangeListener(graph).a();
        assertEquals(433, graph.rowOffset);
    }

    @Test
    public void zoomClampsToSeriesAndRebuckets() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_graph_zoom", "86400").commit();
        // fifteen-minute steps: 199 rows over 49.5 hours, shown one reading a point
        MainActivity activity = start(200, 900);
        GraphFragment graph = find(activity, GraphFragment.class);
        assertEquals(199, graph.series.g());
        // Values 1e7 ms beyond minTime and maxTime go to the viewport; after the listener runs,
        // minX and maxX must sit on the first and last stored times.
        graph.graphViewport.a(graph.minTime - 1e7);
        graph.graphViewport.b(graph.maxTime + 1e7);
        new FragmentViewportListener(graph).a(new b.a.d.f());
        assertEquals(T0 * 1000, graph.graphViewport.minX, 0);
        assertEquals((T0 + 198 * 900) * 1000, graph.graphViewport.maxX, 0);
        // over 36 hours shown: two readings a point
        assertEquals(2, graph.pointsPerBucket);
        assertEquals(99, graph.series.g());
    }

    @Test
    public void intervalFollowsSpan() {
        // 172800 s is two days, giving 2. 21600 s is a quarter day, which rounds down to 0 and is
        // raised to 1. With the flag false, 1010 / 180 ≈ 5.6 becomes 5.
        assertEquals(2, DataUtils.calcInterval(0, 0, 172800, true));    // a step per day of zoom
        assertEquals(1, DataUtils.calcInterval(0, 0, 21600, true));     // 0 is raised to 1
        assertEquals(5, DataUtils.calcInterval(0, 1010, 0, false));     // max / 180
    }

    @Test
    public void seriesAveragesFullBucketsInDisplayUnit() {
        GraphFragment graph = new GraphFragment();
        for (int i = 0; i < 10; i++) {
            graph.values.add(1000.0 + i);
            graph.times.add((double) i);
        }
        graph.unitFactor = 0.750061505;  // mmHg
        // Four readings to a bucket: readings 0..3 average 1001.5 and readings 4..7 average
        // 1005.5.
        b.a.b.c series = graph.buildSeries();
        // buckets 0..3 and 4..7 at their last times in ms; readings 8 and 9 are dropped
        assertEquals(2, series.g());
        assertEquals(3000, series.b(0), 0);
        // 1001.5 × 0.750061505 ≈ 751.187, so the expected value is that product at two decimals.
        assertEquals(751.19, series.c(0), 1e-9);   // 1001.5 hPa
        assertEquals(7000, series.b(1), 0);
        assertEquals(754.19, series.c(1), 1e-9);   // 1005.5 hPa
    }

    @Test
    public void yFitsVisiblePointsWithTenPercentMargin() {
        GraphFragment graph = new GraphFragment();
        graph.series = new b.a.b.c("");
        double[] ys = {990, 1000, 1010, 1005, 1030};
        for (int x = 0; x < ys.length; x++)
            graph.series.a(x, ys[x]);
        graph.graphViewport = new b.a.c.d();
        graph.graphViewport.a(1.0);
        graph.graphViewport.b(3.0);
        // The points at x 1, 2 and 3 are 1000, 1010 and 1005. Their range of 10 gets 10 percent
        // (1) on each side, giving 999 and 1011. The values 990 and 1030 lie outside x 1..3 and
        // play no part.
        graph.fitYRange();
        assertEquals(999, graph.graphViewport.minY, 1e-9);
        assertEquals(1011, graph.graphViewport.maxY, 1e-9);
    }
}
