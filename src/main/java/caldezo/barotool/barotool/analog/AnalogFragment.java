/*
 * Shows the current pressure on a vertical or horizontal gauge, chosen by screen orientation,
 * along with 1-hour, 6-hour and 12-hour trend arrows and values. loadPreferences copies stored
 * settings and trend strings into fields. applyUnits turns them into a unit factor and a gauge
 * setup, then calls updateTrends, and onCreateView runs this sequence after binding the views. An
 * UpdateRunnable posted on the shared handler repeats applyUnits and moves the needle, while the
 * two click listeners flip smoothing state on this fragment. onDetach stops that loop and flags a
 * preference reload for the next onAttach.
 */
package caldezo.barotool.barotool.analog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import caldezo.barotool.barotool.MainActivity;
import caldezo.barotool.barotool.R;
import caldezo.barotool.barotool.widgets.AnalogView;
import caldezo.barotool.barotool.widgets.AnalogViewHorizontal;

public class AnalogFragment extends Fragment {

    AnalogView analogView;
    AnalogViewHorizontal analogViewHorizontal;

    /**
     * Raw reading that the update loop scales by unitFactor; on each tick it is replaced by the
     * stored wear value when that source is enabled.
     */
    public float wearPressure = 0;
    /**
     * Shared with UpdateRunnable, which reposts itself here; onDetach removes any pending post
     * from it.
     */
    Handler handler = new Handler();
    /**
     * Zero means the update loop is not scheduled; onCreateView sets it when starting the loop and
     * onDetach resets it.
     */
    private long lastUpdateTime = 0;
    /**
     * Bounds in the stored unit; applyUnits and refreshRange scale them by unitFactor before
     * setting the gauge range.
     */
    public double maxValue = 1010;
    public double minValue = 970;
    public String minMaxType = "none";
    String theme = "dark";
    double zoomSeconds = 0;
    /**
     * userCorrection converted to the display unit, which UpdateRunnable adds to every reading.
     */
    double correctedUnitOffset = 0.0d;
    boolean autoFitY = true;
    String units;
    /**
     * Multiplier from stored readings to the chosen unit, 1.0 for hPa; it keeps its last value if
     * units matches none of the four known strings.
     */
    Double unitFactor = 1.0d;
    float userCorrection;
    /**
     * Decides which of analogView or analogViewHorizontal the other methods use.
     */
    int orientation;
    int sampleIntervalMs = 6000;
    int windowIndex;
    int zoomIndex = 0;
    int logIntervalSeconds;
    /**
     * Set by onDetach so that onAttach reloads preferences and reapplies units.
     */
    boolean needsReload = false;
    boolean smoothing = false;
    boolean notifyEnabled = true;
    boolean logEnabled;
    boolean wearSource;
    TextView text1h;
    TextView text12h;
    TextView text6h;
    ImageView trend1hImage;
    ImageView trend12hImage;
    ImageView trend6hImage;
    SharedPreferences prefs;
    View view;
    FrameLayout frameLeft;
    FrameLayout frameRight;
    FrameLayout frameCenter;
    private FrameLayout frameContainer;
    /**
     * Each is either "NA" or a '::'-separated string whose third field is the numeric change.
     */
    private String trend1hValue;
    private String trend6hValue;
    private String trend12hValue;
    private String param1;
    private String param2;
    private boolean showWindowIndex = false;
    private FragmentInteractionListener listener;
    // Periodically refreshes the analog bar
    private Runnable updateRunnable = new UpdateRunnable(this);

    /**
     * Requires the text and image fields to be bound; throws if a string has fewer than three
     * fields or a non-numeric third field, and an "NA" row keeps its previous arrow and text.
     */
    public void updateTrends() {

        if (!(trend1hValue.equalsIgnoreCase("NA"))) {
            double one = Double.parseDouble(trend1hValue.split("::")[2]);
            // The 1-hour arrow uses the sign only, so a change of exactly 0 shows the down arrow.
            if (one > 0) {
                trend1hImage.setImageResource(R.drawable.aup64);
            } else {
                trend1hImage.setImageResource(R.drawable.adown64);
            }
            // Thresholds compare the stored value and only the shown number is converted, e.g. 2.0
            // in mmHg displays as 1.50.
            text1h.setText(String.format("%.2f", one * unitFactor));

        }

        if (!(trend6hValue.equalsIgnoreCase("NA"))) {
            double six = Double.parseDouble(trend6hValue.split("::")[2]);


            // A change of at least 1.5 either way is needed for an up or down arrow; e.g. 1.4
            // gives the right arrow and -1.5 the down arrow. The three tests cover every non-NaN
            // value exactly once.
            if (six >= 1.5) {
                trend6hImage.setImageResource(R.drawable.aup64);
            }
            if (six <= -1.5) {
                trend6hImage.setImageResource(R.drawable.adown64);
            }
            if (six > -1.5 && six < 1.5) {
                trend6hImage.setImageResource(R.drawable.aright64);
            }
            text6h.setText(String.format("%.2f", six * unitFactor));

        }

        if (!(trend12hValue.equalsIgnoreCase("NA"))) {
            double twelve = Double.parseDouble(trend12hValue.split("::")[2]);


            // The 12-hour band is twice as wide, ±3, so 2.9 still shows the right arrow.
            if (twelve >= 3) {
                trend12hImage.setImageResource(R.drawable.aup64);
            }
            if (twelve <= -3) {
                trend12hImage.setImageResource(R.drawable.adown64);
            }
            if (twelve > -3 && twelve < 3) {
                trend12hImage.setImageResource(R.drawable.aright64);
            }
            text12h.setText(String.format("%.2f", twelve * unitFactor));

        }


    }

    /**
     * Must run before applyUnits, which dereferences units. Numeric settings are stored as strings
     * and parsed, so a non-numeric value throws NumberFormatException.
     */
    public void loadPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        logEnabled = prefs.getBoolean("pref_log", true);
        notifyEnabled = prefs.getBoolean("pref_sa_notif", true);
        logIntervalSeconds = Integer.parseInt(prefs.getString("pref_log_int", "300"));
        units = prefs.getString("pref_Units", "hPa");
        windowIndex = prefs.getInt("w_index", 0);
        zoomSeconds = Double.parseDouble(prefs.getString("pref_graph_zoom", "21600"));
        autoFitY = prefs.getBoolean("pref_graph_yzoom", true);
        userCorrection = prefs.getFloat("pref_user_correction", 0.0F);
        showWindowIndex = prefs.getBoolean("pref_sa_notif", false);
        maxValue = Double.parseDouble(prefs.getString("pref_max_value", "1010"));
        minValue = Double.parseDouble(prefs.getString("pref_min_value", "970"));
        minMaxType = prefs.getString("pref_min_max_type", "none");
        trend1hValue = prefs.getString("w_index_1htrend", "NA");
        trend6hValue = prefs.getString("w_index_6htrend", "NA");
        trend12hValue = prefs.getString("w_index_12htrend", "NA");

        // zoomIndex becomes the position of the saved zoom in R.array.zoomValues; with duplicates
        // the last match wins, and with no match it keeps its prior value.
        int counter = 0;
        for (String s : getResources().getStringArray(R.array.zoomValues)) {
            if (s.equals(prefs.getString("pref_graph_zoom", "21600"))) {
                zoomIndex = counter;
            }
            counter++;
        }

    }

    /**
     * Sets unitFactor, tick step and unit label on the gauge for the current orientation, then the
     * highlighted range relative to MainActivity.unitsMinValue; for mmHg with maxValue 1010, the
     * upper end is 1010 × 0.750061505 ≈ 757.56 minus unitsMinValue.
     */
    public void applyUnits() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (units.equals("mmHg")) {
                unitFactor = 0.750061505d;
                analogView.setMajorTickStep(10.0);
                analogView.setMinValue(MainActivity.unitsMinValue);
                analogView.setMaxSpeed(MainActivity.unitsRange);
                analogView.setLogoText(getResources().getString(R.string.mmHg));
                analogView.setRange((minValue * unitFactor) - MainActivity.unitsMinValue, (maxValue * unitFactor) - MainActivity.unitsMinValue, minMaxType);
                // The window index reaches the gauge only when showWindowIndex is on.
                if (showWindowIndex) {
                    analogView.setWIndex(windowIndex);
                }
            }
            if (units.equals("hPa")) {
                unitFactor = 1.0d;
                analogView.setMajorTickStep(10.0);
                analogView.setMinValue(MainActivity.unitsMinValue);
                analogView.setMaxSpeed(MainActivity.unitsRange);
                analogView.setLogoText(getResources().getString(R.string.hPa));
                analogView.setRange((minValue * unitFactor) - MainActivity.unitsMinValue, (maxValue * unitFactor) - MainActivity.unitsMinValue, minMaxType);
                if (showWindowIndex) {
                    analogView.setWIndex(windowIndex);
                }
            }
            if (units.equals("inHg")) {
                unitFactor = 0.0295300673669427d;
                analogView.setMajorTickStep(0.5);
                analogView.setMinValue(MainActivity.unitsMinValue);
                analogView.setMaxSpeed(MainActivity.unitsRange);
                analogView.setLogoText(getResources().getString(R.string.inHg));
                analogView.setRange((minValue * unitFactor) - MainActivity.unitsMinValue, (maxValue * unitFactor) - MainActivity.unitsMinValue, minMaxType);
                if (showWindowIndex) {
                    analogView.setWIndex(windowIndex);
                }
            }
            if (units.equals("psi")) {
                unitFactor = 0.0145037743897283d;
                analogView.setMajorTickStep(0.5);
                analogView.setMinValue(MainActivity.unitsMinValue);
                analogView.setMaxSpeed(MainActivity.unitsRange);
                analogView.setLogoText(getResources().getString(R.string.psi));
                analogView.setRange((minValue * unitFactor) - MainActivity.unitsMinValue, (maxValue * unitFactor) - MainActivity.unitsMinValue, minMaxType);
                if (showWindowIndex) {
                    analogView.setWIndex(windowIndex);
                }
            }
            // Recomputed on each call so it follows a unit change: a 2.0 correction in mmHg
            // becomes about 1.50.
            correctedUnitOffset = userCorrection * unitFactor;
        } else {
            // The landscape branch repeats the portrait one on the horizontal gauge.
            if (units.equals("mmHg")) {
                unitFactor = 0.750061505d;
                analogViewHorizontal.setMajorTickStep(10.0);
                analogViewHorizontal.setMinValue(MainActivity.unitsMinValue);
                analogViewHorizontal.setMaxSpeed(MainActivity.unitsRange);
                analogViewHorizontal.setLogoText(getResources().getString(R.string.mmHg));
                analogViewHorizontal.setRange((minValue * unitFactor) - MainActivity.unitsMinValue, (maxValue * unitFactor) - MainActivity.unitsMinValue, minMaxType);
                if (showWindowIndex) {
                    analogViewHorizontal.setWIndex(windowIndex);
                }
            }
            if (units.equals("hPa")) {
                unitFactor = 1.0d;
                analogViewHorizontal.setMajorTickStep(10.0);
                analogViewHorizontal.setMinValue(MainActivity.unitsMinValue);
                analogViewHorizontal.setMaxSpeed(MainActivity.unitsRange);
                analogViewHorizontal.setLogoText(getResources().getString(R.string.hPa));
                analogViewHorizontal.setRange((minValue * unitFactor) - MainActivity.unitsMinValue, (maxValue * unitFactor) - MainActivity.unitsMinValue, minMaxType);
                if (showWindowIndex) {
                    analogViewHorizontal.setWIndex(windowIndex);
                }
            }
            if (units.equals("inHg")) {
                unitFactor = 0.0295300673669427d;
                analogViewHorizontal.setMajorTickStep(0.5);
                analogViewHorizontal.setMinValue(MainActivity.unitsMinValue);
                analogViewHorizontal.setMaxSpeed(MainActivity.unitsRange);
                analogViewHorizontal.setLogoText(getResources().getString(R.string.inHg));
                analogViewHorizontal.setRange((minValue * unitFactor) - MainActivity.unitsMinValue, (maxValue * unitFactor) - MainActivity.unitsMinValue, minMaxType);
                if (showWindowIndex) {
                    analogViewHorizontal.setWIndex(windowIndex);
                }
            }
            if (units.equals("psi")) {
                unitFactor = 0.0145037743897283d;
                analogViewHorizontal.setMajorTickStep(0.5);
                analogViewHorizontal.setMinValue(MainActivity.unitsMinValue);
                analogViewHorizontal.setMaxSpeed(MainActivity.unitsRange);
                analogViewHorizontal.setLogoText(getResources().getString(R.string.psi));
                analogViewHorizontal.setRange((minValue * unitFactor) - MainActivity.unitsMinValue, (maxValue * unitFactor) - MainActivity.unitsMinValue, minMaxType);
                if (showWindowIndex) {
                    analogViewHorizontal.setWIndex(windowIndex);
                }
            }
            correctedUnitOffset = userCorrection * unitFactor;
        }
        // Runs last so the trend text uses the unitFactor just chosen.
        updateTrends();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on each view creation; picks both the layout and which gauge field the other
        // methods touch.
        orientation = this.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = inflater.inflate(R.layout.fragment_analogview, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_analogviewhorizontal, container, false);
        }

        // Registers this fragment's tag with MainActivity; the cast throws ClassCastException
        // under any other host activity.
        String str = getTag();
        MainActivity pActivity = (MainActivity) getActivity();
        pActivity.setAnalogFragmentTag(str);

        // Preferences load before any view work because applyUnits and updateTrends read them.
        loadPreferences();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            analogView = (AnalogView) view.findViewById(R.id.AnalogBar);
            frameContainer = (FrameLayout) view.findViewById(R.id.frame);
            frameLeft = (FrameLayout) view.findViewById(R.id.frameleft);
            frameRight = (FrameLayout) view.findViewById(R.id.frameright);
            frameCenter = (FrameLayout) view.findViewById(R.id.framecenter);
            text1h = (TextView) view.findViewById(R.id.textView4);
            text12h = (TextView) view.findViewById(R.id.textView6);
            text6h = (TextView) view.findViewById(R.id.textView5);
            trend1hImage = (ImageView) view.findViewById(R.id.imageView);
            trend12hImage = (ImageView) view.findViewById(R.id.imageView2);
            trend6hImage = (ImageView) view.findViewById(R.id.imageView3);
            // Needs every view above bound, since it ends in updateTrends.
            applyUnits();
            // Portrait taps flip the smoothing flag only.
            analogView.setOnClickListener(new SmoothingToggleListener(this));
            // Only the first view creation after each attach starts the loop. Removing before
            // posting keeps at most one pending copy, and the first tick comes after 1 s.
            if (lastUpdateTime == 0) {
                lastUpdateTime = System.currentTimeMillis();
                handler.removeCallbacks(updateRunnable);
                handler.postDelayed(updateRunnable, 1000);
            }

        } else { // horizontal

            analogViewHorizontal = (AnalogViewHorizontal) view.findViewById(R.id.AnalogBar);
            frameContainer = (FrameLayout) view.findViewById(R.id.frame);
            frameLeft = (FrameLayout) view.findViewById(R.id.frameLayout);
            frameRight = (FrameLayout) view.findViewById(R.id.frameLayout3);
            frameCenter = (FrameLayout) view.findViewById(R.id.frameLayout2);
            text1h = (TextView) view.findViewById(R.id.textView10);
            text12h = (TextView) view.findViewById(R.id.textView14);
            text6h = (TextView) view.findViewById(R.id.textView12);
            trend1hImage = (ImageView) view.findViewById(R.id.imageView4);
            trend12hImage = (ImageView) view.findViewById(R.id.imageView6);
            trend6hImage = (ImageView) view.findViewById(R.id.imageView5);
            applyUnits();
            // Landscape taps flip smoothing and also switch sampleIntervalMs between 100 and 6000.
            analogViewHorizontal.setOnClickListener(new RangeToggleListener(this));
            if (lastUpdateTime == 0) {
                lastUpdateTime = System.currentTimeMillis();
                handler.removeCallbacks(updateRunnable);
                handler.postDelayed(updateRunnable, 1000);
            }

        }
        return view;
    }

    /**
     * Reapplies the scaled min/max range to whichever gauge is non-null, leaving unitFactor, ticks
     * and labels untouched, unlike applyUnits.
     */
    public void refreshRange() {
        if (analogView != null) {
            analogView.setRange((minValue * unitFactor) - MainActivity.unitsMinValue, (maxValue * unitFactor) - MainActivity.unitsMinValue, minMaxType);
        }
        if (analogViewHorizontal != null) {

            analogViewHorizontal.setRange((minValue * unitFactor) - MainActivity.unitsMinValue, (maxValue * unitFactor) - MainActivity.unitsMinValue, minMaxType);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentInteractionListener; otherwise the cast failure
        // is rethrown with a clearer message.
        try {
            listener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // True only after a prior detach; applyUnits here works on the views bound by the earlier
        // onCreateView.
        if (needsReload) {
            loadPreferences();
            applyUnits();
            needsReload = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // param1 and param2 stay null when no arguments were supplied.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Marks a reload for the next onAttach and stops the update loop, so the handler no longer
        // holds this fragment; the next view creation starts it again.
        needsReload = true;
        listener = null;
        handler.removeCallbacks(updateRunnable); // Prevent leaks
        lastUpdateTime = 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tells the activity that the analog page became visible; skipped before attach and after
        // detach, while listener is null.
        if (isVisibleToUser && listener != null) {
            listener.onFragmentInteraction("ANALOG");
        }
    }

}
