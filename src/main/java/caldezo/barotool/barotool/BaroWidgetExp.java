/*
 * Draws the home-screen widget as a bitmap of a circular gauge. The gauge shows a pressure reading
 * in the chosen unit, and its arc fills by where the reading sits between a configured minimum and
 * maximum. onReceive first loads units, range, colours, stroke width and stored size from the
 * default shared preferences into fields. It then handles three actions: a pushed reading, a
 * configuration change and the standard update. Finally it passes the intent to the base class,
 * which dispatches onUpdate and onAppWidgetOptionsChanged; both rely on the fields already filled.
 * Every draw path lays out a CircleProgressView off-screen, copies its drawing cache into the
 * layout's ImageView, adds a click intent opening MainActivity, and pushes the result to all
 * instances of this provider.
 */
package caldezo.barotool.barotool;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import caldezo.barotool.barotool.widgets.CircleProgressView;

public class BaroWidgetExp extends AppWidgetProvider {

    /**
     * Size class 1 to 3, shared by all instances because it is static, and persisted under
     * "w2_size" so that later broadcasts redraw at the last measured size. It scales the bitmap
     * edge (144 pixels per step) and both text sizes.
     */
    static int widgetSize = 1;
    /**
     * Multiplier from hPa to the display unit, set by applyUnits; a fresh instance starts at 1.0.
     */
    Double unitFactor = 1.0;
    Double offset = 0.0;
    SharedPreferences prefs;
    String displayValue;
    String units;
    String unitLabel = "hPa";
    int progress = 0;
    /**
     * Range limits in hPa, parsed from string preferences in onReceive; they must be set before
     * any progress is computed, or unboxing throws.
     */
    Double minValue;
    Double maxValue;
    /**
     * Stroke width kept as the preference string; it is parsed with Integer.parseInt at each draw,
     * so a non-integer value throws there.
     */
    String lineSize;
    int finishedColor;
    int unfinishedColor;
    int textColor;
    int maxHeight = 80;
    int maxWidth = 80;

    /**
     * Measures the widget, stores its size class and redraws from the last saved reading.
     * appWidgetId is not used: the new views go to every id of this provider.
     */
    private void updateWidget(Context context, AppWidgetManager appWidgetManager,
        int appWidgetId, Bundle newOptions) {

        // Only the maximum height decides the size class; for example a maxHeight of 120 gives
        // size 2, which means a 288 by 288 bitmap, text size 56 and bottom text size 38.
        maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);

        newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

        // Below 100 gives size 1, from 100 below 250 size 2, and from 250 up size 3.
        if (maxHeight < 100) {
            widgetSize = 1;
        } if (maxHeight < 250 && maxHeight >= 100) {
            widgetSize = 2;
        } if (maxHeight >= 250) {
            widgetSize = 3;
        }

        // commit writes synchronously, so the size is stored before the other handlers in this
        // receiver read "w2_size" again.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("w2_size", widgetSize);
        editor.commit();

        // The float preference is turned into a string and parsed back to double; 950 is used when
        // no reading has been saved yet.
        String lastValue = "" + prefs.getFloat("pref_last_value", 950);

        // String.format uses the default locale and may produce a comma as the decimal mark; that
        // is why the value is later passed through replace(",", ".") before it is parsed.
        displayValue = String.format("%.1f", Double.parseDouble(lastValue) * unitFactor);

        // The unit factor cancels out of this ratio, so progress is a percentage of the hPa range.
        // For example, with min 970 and max 1010, a reading of 990 gives 20*100/40 = 50, and the
        // default 950 gives -50, which is clamped to 0 below. Readings above max give more than
        // 100, and the int cast truncates toward zero.
        progress = (int) ((Double.parseDouble(lastValue) * unitFactor - minValue * unitFactor)
            *100/(maxValue * unitFactor - minValue * unitFactor));

        // Get reference to the WidgetProvider
        ComponentName thisWidget = new ComponentName(context.getPackageName(),
            BaroWidgetExp.class.getName());

        // Every id of this provider is fetched, so all placed copies of the widget get the same
        // views.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_min_exp);

        // preparing the circle view

        CircleProgressView circle = new CircleProgressView(context);

        // The view is never attached to a window, so an explicit measure and layout give it the
        // size that the drawing cache will capture.
        circle.measure(widgetSize * 144, widgetSize * 144);
        circle.layout(0, 0, widgetSize * 144, widgetSize * 144);
        circle.setArcAngle(260);
        circle.setTextSize(28 * widgetSize);
        circle.setFinishedStrokeColor(finishedColor);
        circle.setUnfinishedStrokeColor(unfinishedColor);
        circle.setTextColor(textColor);
        // A maximum of 100 matches the percentage scale computed for progress.
        circle.setMax(100);
        circle.setStrokeWidth(Integer.parseInt(lineSize));
        // The centre text is the converted, one-decimal reading, not the percentage.
        circle.setProgressVal(Double.parseDouble((displayValue).replace(",",".")));

        // Only negative values are clamped; readings below the minimum show an empty arc.
        if (progress < 0) {progress = 0;}

        circle.setProgress(progress);
        circle.setBottomText(unitLabel);
        circle.setBottomTextSize(19 * widgetSize);
        circle.setSuffixText("");

        // The cached bitmap is sent instead of the view because RemoteViews can only carry a fixed
        // set of framework views and bitmaps, not custom view classes.
        circle.setDrawingCacheEnabled(true);

        remoteView.setImageViewBitmap(R.id.imageView7, circle.getDrawingCache());

        // Register an onClickListener
        Intent configIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the activity is started from outside any activity context.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);

        remoteView.setOnClickPendingIntent(R.id.baseLayout, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetIds, remoteView);

    }

    /**
     * Picks the factor and localized label for the unit string. Each check is a separate if, so
     * only a matching string changes anything. An unknown unit keeps the current factor and label.
     * A null units value throws, so onReceive must set units first. Example: 1013.25 hPa becomes
     * about 760.0 mmHg, 29.92 inHg or 14.70 psi.
     */
    public void applyUnits(Context context) {
        // Sets the conversion factor and label for the chosen unit

        if (units.equals("mmHg")) {
            unitFactor = 0.750061505;
            unitLabel = context.getResources().getString(R.string.mmHg);
        } if (units.equals("hPa")) {
            unitFactor = 1.0;
            unitLabel = context.getResources().getString(R.string.hPa);
        } if (units.equals("inHg")) {
            unitFactor = 0.0295300673669427;
            unitLabel = context.getResources().getString(R.string.inHg);
        } if (units.equals("psi")) {
            unitFactor = 0.0145037743897283;
            unitLabel = context.getResources().getString(R.string.psi);
        }
    }


    /**
     * Called by the base class when the host resizes the widget; the new options drive the size
     * class.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
        int appWidgetId, Bundle newOptions) {

        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onEnabled(Context context) {
    }

    /**
     * The fields are filled from preferences before the action checks and before super.onReceive.
     * The callbacks that super dispatches read these fields, so moving the super call earlier
     * would leave them null. getAction must be non-null here, or the first equalsIgnoreCase
     * throws.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        units = prefs.getString("pref_Units", "hPa");

        applyUnits(context);
        // The stored size is used because a broadcast carries no widget options to measure.
        widgetSize = prefs.getInt("w2_size", 1);

        maxValue = Double.parseDouble(prefs.getString("pref_max_value", "1010"));
        minValue = Double.parseDouble(prefs.getString("pref_min_value", "970"));
        lineSize = prefs.getString("w2_line_size", "8");

        unfinishedColor = prefs.getInt("w2_circle_unfinished_color", context.getResources().getColor(R.color.default_w2_unfin_circle));
        finishedColor = prefs.getInt("w2_circle_finished_color", context.getResources().getColor(R.color.default_w2_fin_circle));
        textColor = prefs.getInt("w2_text_color", context.getResources().getColor(R.color.default_w2_text));

        // A pushed reading arrives as a string extra named "value" in hPa. It is drawn directly
        // and is not saved here, so later redraws use "pref_last_value" instead.
        if (intent.getAction().equalsIgnoreCase("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA_WIDGET")) {

            Bundle extras = intent.getExtras();

            String barometricValue = extras.getString("value");
            displayValue = String.format("%.1f",Double.parseDouble(barometricValue) * unitFactor);

            progress = (int) ((Double.parseDouble(barometricValue) * unitFactor - minValue * unitFactor)
                *100/(maxValue * unitFactor - minValue * unitFactor));

            // Get reference to the WidgetProvider
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getPackageName(),
                BaroWidgetExp.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_min_exp);

            // Prepare the new CircleView

            CircleProgressView circle = new CircleProgressView(context);

            circle.measure(widgetSize * 144, widgetSize * 144);
            circle.layout(0, 0, widgetSize * 144, widgetSize * 144);
            circle.setArcAngle(260);
            circle.setTextSize(28 * widgetSize);
            circle.setFinishedStrokeColor(finishedColor);
            circle.setUnfinishedStrokeColor(unfinishedColor);
            circle.setTextColor(textColor);
            circle.setMax(100);
            circle.setStrokeWidth(Integer.parseInt(lineSize));
            circle.setProgressVal(Double.parseDouble((displayValue).replace(",",".")));

            if (progress < 0) {progress = 0;}

            circle.setProgress(progress);
            circle.setBottomText(unitLabel);
            circle.setBottomTextSize(19 * widgetSize);
            circle.setSuffixText("");

            circle.setDrawingCacheEnabled(true);

            remoteView.setImageViewBitmap(R.id.imageView7, circle.getDrawingCache());

            // Register an onClickListener
            Intent configIntent = new Intent(context, MainActivity.class);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);

            remoteView.setOnClickPendingIntent(R.id.baseLayout, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
        }

        // Reloads the size after a settings change, then redraws from the last saved reading using
        // the colours, range and units just loaded.
        if (intent.getAction().equalsIgnoreCase("caldezo.barotool.barotool.action.ACTION_CHANGED_CONF_WIDGET")) {

            String lastValue = "" + prefs.getFloat("pref_last_value", 950);
            widgetSize = prefs.getInt("w2_size", 1);

            displayValue = String.format("%.1f", Double.parseDouble(lastValue) * unitFactor);
            progress = (int) ((Double.parseDouble(lastValue) * unitFactor - minValue * unitFactor)
                *100/(maxValue * unitFactor - minValue * unitFactor));

            // Get reference to the WidgetProvider
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getPackageName(),
                BaroWidgetExp.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_min_exp);

            // Prepares the new CircleView

            CircleProgressView circle = new CircleProgressView(context);

            circle.measure(widgetSize * 144, widgetSize * 144);
            circle.layout(0, 0, widgetSize * 144, widgetSize * 144);
            circle.setArcAngle(260);
            circle.setTextSize(28 * widgetSize);
            circle.setFinishedStrokeColor(finishedColor);
            circle.setUnfinishedStrokeColor(unfinishedColor);
            circle.setTextColor(textColor);
            circle.setMax(100);
            circle.setStrokeWidth(Integer.parseInt(lineSize));
            circle.setProgressVal(Double.parseDouble((displayValue).replace(",",".")));

            if (progress < 0) {progress = 0;}

            circle.setProgress(progress);
            circle.setBottomText(unitLabel);
            circle.setBottomTextSize(19 * widgetSize);
            circle.setSuffixText("");

            circle.setDrawingCacheEnabled(true);

            remoteView.setImageViewBitmap(R.id.imageView7, circle.getDrawingCache());

            // Register an onClickListener
            Intent configIntent = new Intent(context, MainActivity.class);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);

            remoteView.setOnClickPendingIntent(R.id.baseLayout, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
        }

        // The standard update action is drawn here from the saved reading. The base class then
        // also dispatches onUpdate for it through super.onReceive.
        if (intent.getAction().equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

            String lastValue = "" + prefs.getFloat("pref_last_value", 950);
            displayValue = String.format("%.1f", Double.parseDouble(lastValue) * unitFactor);
            progress = (int) ((Double.parseDouble(lastValue) * unitFactor - minValue * unitFactor)
                *100/(maxValue * unitFactor - minValue * unitFactor));

            // Get reference to the WidgetProvider
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getPackageName(),
                BaroWidgetExp.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_min_exp);

            // Prepare the new CircleView

            CircleProgressView circle = new CircleProgressView(context);

            circle.measure(widgetSize * 144, widgetSize * 144);
            circle.layout(0, 0, widgetSize * 144, widgetSize * 144);
            circle.setArcAngle(260);
            circle.setTextSize(28 * widgetSize);
            circle.setFinishedStrokeColor(finishedColor);
            circle.setUnfinishedStrokeColor(unfinishedColor);
            circle.setTextColor(textColor);
            circle.setMax(100);
            circle.setStrokeWidth(Integer.parseInt(lineSize));
            circle.setProgressVal(Double.parseDouble((displayValue).replace(",",".")));

            if (progress < 0) {progress = 0;}

            circle.setProgress(progress);
            circle.setBottomText(unitLabel);
            circle.setBottomTextSize(19 * widgetSize);
            circle.setSuffixText("");

            circle.setDrawingCacheEnabled(true);

            remoteView.setImageViewBitmap(R.id.imageView7, circle.getDrawingCache());

            // Register an onClickListener
            Intent configIntent = new Intent(context, MainActivity.class);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);

            remoteView.setOnClickPendingIntent(R.id.baseLayout, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
        }

        super.onReceive(context, intent);
    }

    /**
     * Uses prefs and the colour and range fields, which are set only by onReceive, so this method
     * depends on being reached through the base class dispatch.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, bundle);
            // Each id is drawn twice: once directly and once through the options callback, which
            // calls updateWidget with the same bundle.
            onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, bundle);
        }

        // Reads back the size that the last updateWidget call stored, then draws once more from
        // the displayValue and progress fields left by that call.
        widgetSize = prefs.getInt("w2_size", 1);

        // Prepare the new CircleView
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_min_exp);
        CircleProgressView circle = new CircleProgressView(context);

        circle.measure(widgetSize * 144, widgetSize * 144);
        circle.layout(0, 0, widgetSize * 144, widgetSize * 144);
        circle.setArcAngle(260);
        circle.setTextSize(28 * widgetSize);
        circle.setFinishedStrokeColor(finishedColor);
        circle.setUnfinishedStrokeColor(unfinishedColor);
        circle.setTextColor(textColor);
        circle.setMax(100);
        circle.setStrokeWidth(Integer.parseInt(lineSize));
        circle.setProgressVal(Double.parseDouble((displayValue).replace(",",".")));

        if (progress < 0) {progress = 0;}

        circle.setProgress(progress);
        circle.setBottomText(unitLabel);
        circle.setBottomTextSize(19 * widgetSize);
        circle.setSuffixText("");

        circle.setDrawingCacheEnabled(true);
        remoteView.setImageViewBitmap(R.id.imageView7, circle.getDrawingCache());

        // Register an onClickListener
        Intent configIntent = new Intent(context, MainActivity.class);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);

        remoteView.setOnClickPendingIntent(R.id.baseLayout, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetIds, remoteView);

        // Create an Intent to launch MainActivity
        Intent configIntent2 = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, configIntent2, 0);

        remoteView.setOnClickPendingIntent(R.id.baseLayout, pendingIntent2);
        appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
    }
}
