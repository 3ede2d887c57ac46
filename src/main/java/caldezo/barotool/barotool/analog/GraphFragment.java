/*
 * Shows stored pressure readings as a zoomable time plot and keeps it in step with new readings.
 * onResume clears the paging state and the values and times lists, then starts LoadDataTask, which
 * fills those lists from the database and calls buildSeries, setupGraph, zoomToSpan and
 * refreshGraph in that order. buildSeries averages runs of pointsPerBucket readings into plotted
 * points in the chosen unit; the viewport listeners re-run it when the window changes that count
 * and start HistoryLoadTask near series.h(). onNewReading appends live readings straight to
 * series, and the host activity hears of ranges through GraphCallback.
 */
package caldezo.barotool.barotool.analog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import caldezo.barotool.barotool.MainActivity;
import caldezo.barotool.barotool.R;

/**
 * Plots stored pressure readings. values holds hPa and times holds seconds; both are scaled, by
 * unitFactor and by 1000, only when copied into series.
 */
public class GraphFragment extends Fragment
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public double light2;
    public int referenceWidth = 720, referenceHeight = 960;
    /**
     * Current time in milliseconds, set by LoadDataTask only when the table is empty; the
     * placeholder's time is this value divided by 1000.
     */
    double lastTimestamp = 0;                                   // => Graph-specific UI variables:
    TextView statusText1;
    String theme = "dark";
    private float textSizeSmall, textSizeMedium, textSizeLarge;
    /**
     * Copied from series.i() and series.k() by updateRangeFromSeries and updateYRange, then used
     * as the base for the Y margins.
     */
    private double maxY, minY;
    /**
     * Series x bounds from updateRangeFromSeries; the viewport listeners pull the window back
     * inside them.
     */
    double minTime, maxTime;
    // =>  General preferences:
    SharedPreferences prefs;
    private String param1, param2;
    private boolean sendNotifications = false, logEnabled, cacheEnabled = true;
    /**
     * Set by LoadDataTask when it plots a placeholder because no rows were read; onNewReading
     * clears it.
     */
    boolean firstLoad = false;
    /**
     * zoomSeconds is the default window in seconds, parsed from pref_graph_zoom; LoadDataTask also
     * derives pageSize from it.
     */
    double unitOffset = 0, correctedUnitOffset = 0, lastValue = 0.00, zoomSeconds = 0;
    boolean firstRun = true;
    /**
     * When autoFitY is true, every range and viewport callback ends with fitYRange. The listeners
     * start more history loads only while dataExhausted is false.
     */
    boolean autoFitY = true, dataExhausted = false, loading = false;
    boolean showLabels = true, showGrid = false;
    boolean smoothing = true;
    // =>  Graph display preferences:
    int minUnitValue;
    private int unitRange;
    // => Data-loading variables:
    int rowOffset = 1, pageSize = 1000;
    /**
     * Total rows in the data table, counted by LoadDataTask; more history is requested only while
     * rowOffset is below it.
     */
    int rowCount = 0;
    private int logIntervalSeconds;
    private int widgetIndex;
    private String minMaxType = "none";
    // =>  Graph settings:
    private String units;
    /**
     * Multiplier from stored hPa to the displayed unit, chosen by updateUnitFactor.
     */
    Double unitFactor = 1.0;
    /**
     * LoadDataTask adds each page's row count and onResume resets it; calcInterval and the
     * history-load check read it.
     */
    Double rowsLoaded = 0.0;
    b.a.b_2 graphView;
    b.a.b.c series;
    b.a.b.d seriesCollection;
    private b.a.c.f seriesStyle;
    b.a.c.d graphViewport;
    private GraphCallback callback;               // Call plotter to add readings / update preferences
    boolean bigMode = false;
    /**
     * Overwritten by LoadDataTask from the database and written back to preferences, which
     * loadPreferences reads again.
     */
    double maxPressure = 1010, minPressure = 970;
    private boolean notifyEnabled = true;
    private int zoomIndex = 0;
    private View rootView;
    private float userCorrection = 0;
    /**
     * Consecutive readings that buildSeries averages into one plotted point.
     */
    int pointsPerBucket = 4;
    /**
     * Parallel lists: index i of each is one database row. LoadDataTask appends rows newest first.
     */
    ArrayList<Double> values = new ArrayList();
    ArrayList<Double> times = new ArrayList();

    public GraphFragment()
    {

    }

    /**
     * Builds a new graph view every time. The old one is removed first so the layout never holds
     * two, and listeners are reattached because the view object is new. Needs seriesCollection,
     * which LoadDataTask.onPreExecute creates.
     */
    final void refreshGraph()
    {
        LinearLayout graphLayout = (LinearLayout) rootView.findViewById(R.id.graph1);

        // On the first call there is no view to remove.
        if (graphView != null)
        {
            graphLayout.removeView(graphView);
        }

        seriesCollection.a(); // remove all series from collection
        seriesCollection.a(series);
        graphView = b.a.a_2.a(getActivity(), seriesCollection, graphViewport, "HH:mm\ndd/MM");
        // add again and refresh

        graphLayout.addView(graphView);

        attachGraphListeners();
    }

    /**
     * Called by refreshGraph after each rebuild; does nothing before a graph view exists.
     */
    private void attachGraphListeners()
    {
        if (graphView != null)
        {
            graphView.a(new FragmentRangeListener(this));
            graphView.a((new FragmentViewportListener(this)), true, true);
        }
    }

    /**
     * Reads all graph settings. LoadDataTask calls it before and after loading, so the values it
     * saved, such as pref_max_value, flow back in.
     */
    public void loadPreferences()
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        theme = prefs.getString("pref_theme", "dark");

        // Any stored theme other than "dark" is treated as "light".
        if (theme.equals("dark"))
        {
            theme = "dark";
        } else
        {
            theme = "light";
        }

        logEnabled = prefs.getBoolean("pref_log", true);
        notifyEnabled = prefs.getBoolean("pref_sa_notif", true);
        // Integer.parseInt throws NumberFormatException if the stored interval isn't a whole
        // number; the Double.parseDouble calls below throw the same way.
        logIntervalSeconds = Integer.parseInt(prefs.getString("pref_log_int", "300"));
        units = prefs.getString("pref_Units", "hPa");
        widgetIndex = prefs.getInt("w_index", 0);
        minUnitValue = prefs.getInt("pref_units_minvalue", 950);
        unitRange = prefs.getInt("pref_units_range", 80);
        zoomSeconds = Double.parseDouble(prefs.getString("pref_graph_zoom", "21600"));
        autoFitY = prefs.getBoolean("pref_graph_yzoom", true);
        userCorrection = prefs.getFloat("pref_user_correction", 0);
        sendNotifications = prefs.getBoolean("pref_sa_notif", false);
        maxPressure = Double.parseDouble(prefs.getString("pref_max_value", "1010"));
        minPressure = Double.parseDouble(prefs.getString("pref_min_value", "970"));
        minMaxType = prefs.getString("pref_min_max_type", "none");

        final String[] zoomValues = getResources().getStringArray(R.array.zoomValues);
        // zoomIndex ends at the position of the last entry equal to the stored zoom, e.g. 2 for a
        // match at the third entry; with no match it keeps its earlier value.
        int x = 0;
        for (String s1 : zoomValues)
        {
            if (s1.equals(prefs.getString("pref_graph_zoom", "21600")))
                zoomIndex = x;
            x++;
        }

        // Needs units, so it runs after the reads above.
        updateUnitFactor();
    }

    public void onSettingsChanged()
    {
    }

    /**
     * Copies series.h(), j(), k() and i() into minTime, maxTime, minY and maxY, hands them to the
     * viewport in the order minTime, maxTime, maxY, minY, and reports the time span through
     * onRangeUpdated. Needs series and graphViewport set.
     */
    public void updateRangeFromSeries()
    {
        maxTime = series.j();
        minTime = series.h();
        minY = series.k();
        maxY = series.i();
        graphViewport.a(new double[]{minTime, maxTime, maxY, minY});
        notifyRangeUpdated(minTime, maxTime);
    }

    /**
     * Re-applies the fixed Y margins from the series bounds, but only when the window span, O()
     * minus N(), exceeds 30.
     */
    public void updateYRange()
    {
        minY = series.k();
        maxY = series.i();
        // 0.2f widened to double is about 0.2000000030, not exactly 0.2.
        double marginD = 0.2f;
        if (Math.abs(graphViewport.O() - graphViewport.N()) > 30L)
        {
            // hPa and mmHg get a margin of 1; inHg, psi and any other unit get marginD.
            if (units.equals("mmHg") || units.equals("hPa"))
            {
                graphViewport.c(maxY - 1);
                graphViewport.d((minY + 1));
            } else
            {
                graphViewport.c(maxY - marginD);
                graphViewport.d((minY + marginD));
            }
        }
    }

    /**
     * Averages each run of pointsPerBucket consecutive values, converted by unitFactor, into one
     * point at the last run member's time in milliseconds. With 10 values and pointsPerBucket 4,
     * points come from indexes 0-3 and 4-7 and the last two values are dropped; 1 plots every
     * value, and a value below 1 never matches loopCount, giving an empty series.
     */
    public b.a.b.c buildSeries()
    {
        b.a.b.c newSeries = new b.a.b.c("");
        int loopCount = 1;
        double subSum = 0.0;
        int size2 = values.size();

        for (int i = 0; i < size2; i++)
        {
            subSum += values.get(i) * unitFactor;

            if (loopCount == pointsPerBucket)
            {
                double average = subSum / loopCount;
                // Two-decimal rounding: 1013.256 becomes 101326 * 0.01, about 1013.26.
                average = Math.round(average * 100) * 0.01;
                newSeries.a(times.get(i) * 1000, average);
                loopCount = 1;
                subSum = 0.0;
            } else
            {
                loopCount++;
            }
        }
        return newSeries;
    }

    /**
     * Needs series to be set, because updateRangeFromSeries reads it.
     */
    public void setupGraph()
    {
        seriesStyle = new b.a.c.f();
        seriesStyle.a(Color.argb(125, 46, 154, 254));
        seriesStyle.a(false);
        seriesStyle.a(5f);

        b.a.c.g fillStyle =
                new b.a.c.g(b.a.c.h.BOUNDS_ABOVE);
        fillStyle.a(Color.argb(50, 46, 154, 254));
        seriesStyle.a(fillStyle);

        graphViewport = new b.a.c.d();
        graphViewport.h(false);
        // Uses textSizeLarge, so onCreateView must have run first.
        graphViewport.a(new int[]{0, 0, (int) textSizeLarge, 0});
        graphViewport.a(true);
        graphViewport.q(Color.argb(0, 1, 1, 1));
        graphViewport.b(0);
        graphViewport.f(false);
        graphViewport.a(textSizeSmall);
        graphViewport.b(true);
        graphViewport.e(true);
        graphViewport.a(true, false);
        graphViewport.b(true, false);
        graphViewport.n(10);
        graphViewport.p(12);
        graphViewport.a(seriesStyle);
        graphViewport.a(Paint.Align.CENTER);
        graphViewport.b(Paint.Align.LEFT);
        graphViewport.d(-5f);
        graphViewport.c(1.2f);
        graphViewport.g(true);

        // The light theme swaps in grey colours; the dark theme keeps the settings above.
        if (theme.equals("light"))
        {
            seriesStyle.a(5f);
            graphViewport.b(0, Color.parseColor("#757575"));
            graphViewport.w(Color.parseColor("#757575"));
            graphViewport.s(Color.parseColor("#40757575"));
        }

        // Sets minY and maxY, which the margins below read.
        updateRangeFromSeries();

        double marginD = 0.2f;
        // Same margins as updateYRange, applied here without its span check.
        if (units.equals("mmHg") || units.equals("hPa"))
        {
            graphViewport.c(maxY - 1);
            graphViewport.d((minY + 1));
        } else
        {
            graphViewport.c(maxY - marginD);
            graphViewport.d((minY + marginD));
        }
    }

    /**
     * Sets the Y range from the series points whose x lies between N() and O() inclusive, widened
     * by 10% of the spread on each side: if elements 0 and 1 of b_2.a's result are 1000 and 1020,
     * the margin is 2 and c and d get 998 and 1022.
     */
    public void fitYRange()
    {
        double maxX = graphViewport.O();
        double minX = graphViewport.N();
        ArrayList<Double> yvals = new ArrayList<Double>();
        int size = series.g();

        for (int i = 0; i < size; i++)
        {
            if (series.b(i) >= minX && series.b(i) <= maxX)
            {
                yvals.add(series.c(i));
            }
        }

        double[] minMax = b.a.e.b_2.a(yvals);

        double marginD = (minMax[1] - minMax[0]) * 0.1;
        graphViewport.c(minMax[0] - marginD);
        graphViewport.d((minMax[1] + marginD));
    }

    /**
     * Counts series points with x between N() and O() inclusive by scanning the whole series; the
     * viewport listeners compare it with 20. The local rowCount hides the field of the same name.
     */
    public int countVisiblePoints()
    {
        double maxX = graphViewport.O();
        double minX = graphViewport.N();
        int rowCount = 0;

        int size = series.g();

        for (int i = 0; i < size; i++)
        {
            if (series.b(i) >= minX && series.b(i) <= maxX)
                rowCount++;
        }
        return rowCount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_graphview, container, false);

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // 10, 14 and 18 sp converted to pixels for this screen.
        textSizeSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, metrics);
        textSizeMedium = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics);
        textSizeLarge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, metrics);
        // The cast throws ClassCastException under any activity other than MainActivity.
        String fragTag = getTag();
        ((MainActivity) getActivity()).setGraphFragmentTag(fragTag);

        statusText1 = (TextView) rootView.findViewById(R.id.textView3);
        // Stays hidden until LoadDataTask finds few or no readings.
        statusText1.setVisibility(View.GONE);

        // Same reset as onResume, so a rebuilt view starts again from the newest rows.
        rowOffset = 1;
        pageSize = 1000;

        values.clear();
        times.clear();

        loadPreferences();

        return rootView;
    }

    /**
     * Sets unitFactor from hPa to the chosen unit; an unknown unit keeps the previous factor.
     * correctedUnitOffset scales the hPa correction, e.g. 2 with mmHg gives about 1.5001.
     */
    public void updateUnitFactor()
    {
        if (units.equals("mmHg")) unitFactor = 0.750061505;
        if (units.equals("hPa")) unitFactor = 1.0;
        if (units.equals("inHg")) unitFactor = 0.0295300673669427;
        if (units.equals("psi")) unitFactor = 0.0145037743897283;

        correctedUnitOffset = userCorrection * unitFactor;
    }

    /**
     * zoomTime is in seconds and series x in milliseconds. With 21600, the window covers
     * 21,600,000 ms ending at series.j(); a shorter series is shown whole.
     */
    public void zoomToSpan(double zoomTime)
    {

        double maxT = series.j();
        double minT = series.h();

        if (maxT - minT > zoomTime * 1000)
        {
            graphViewport.b(maxT);
            graphViewport.a(maxT - zoomTime * 1000);
        } else
        {
            graphViewport.b(maxT);
            graphViewport.a(minT);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // An activity that doesn't implement GraphCallback leaves callback null, and the notify
        // methods then do nothing.
        try
        {
            callback = (GraphCallback) activity;
        }
        catch (ClassCastException ex)
        {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, param1 and param2 stay null.
        if (getArguments() != null)
        {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Adds one reading, converted by unitFactor and placed at timeX*1000 ms, straight to series
     * and only when series exists. values and times aren't touched, so the next buildSeries leaves
     * it out; unlike onNewReading it neither rounds nor redraws.
     */
    public void addPointToSeries(Double timeX, Double p)
    {
        boolean hasPress = p != null;
        boolean hasTime = timeX != null;

        boolean hasData = hasTime & hasPress;

        if (hasData)
        {
            Double userFactor = p * unitFactor;
            if (series != null)
                series.a(timeX * 1000, userFactor);
        }
    }

    /**
     * Parses a live reading from strings, converts and rounds it to two decimals, appends it to
     * series, then refreshes ranges and rebuilds the graph view. Double.parseDouble throws on
     * non-numeric text, and values and times aren't updated, so a later buildSeries leaves the
     * reading out.
     */
    public void onNewReading(String tx, String pressure)
    {
        boolean hasPress = pressure != null;
        boolean hasTime = tx != null;

        if (hasPress & hasTime)
        {
            Double test1 = Double.parseDouble(pressure) * unitFactor;

            // firstLoad marks the placeholder LoadDataTask adds when the table is empty.
            // series.a(0) runs once, on the first real reading.
            if (firstLoad && series != null)
            {
                series.a(0);
                firstLoad = false;
            }

            if (series != null)
            {
                series.a(Double.parseDouble(tx) * 1000, Math.round(test1 * 100) / 100.0);
            }

        }

        // Runs even when no reading was added and dereferences series and graphViewport, so
        // LoadDataTask must have built them first.
        updateRangeFromSeries();
        graphViewport.b(series.j());
        // With a single point, the left edge is also set from series.h().
        if (series.g() == 1)
            graphViewport.a(series.h());

        // The Y margins follow the new series bounds before the view is rebuilt.
        updateYRange();

        refreshGraph();
        // Applies the bounds once more after the rebuild and reports them through onRangeUpdated.
        updateRangeFromSeries();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so notifyRangeChanged and notifyRangeUpdated stop calling a detached activity.
        callback = null;
    }

    public void notifyRangeChanged(Double min, Double max)
    {
        if (callback != null)
            callback.onRangeChanged(min, max);
    }

    public void notifyRangeUpdated(Double min, Double max)
    {
        if (callback != null)
            callback.onRangeUpdated(min, max);
    }

    // ==========================================================================================
    // State Handlers:
    // ==========================================================================================

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible)
    {
        super.setMenuVisibility(menuVisible);
        // Reports "GRAPH" each time the menu becomes visible; hiding it reports nothing.
        if (menuVisible)
        {
            if (callback != null)
                callback.onGraphSelected("GRAPH");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume loads again from the newest rows: offset, page size, loaded count and both
        // lists are reset before LoadDataTask runs.
        rowOffset = 1;
        pageSize = 1000;
        rowsLoaded = 0.0;

        values.clear();
        times.clear();

        loadPreferences();

        LoadDataTask task = new LoadDataTask(this);
        task.execute(1);
    }
}
