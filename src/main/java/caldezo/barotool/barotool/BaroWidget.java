/*
 * Draws a barometric reading on a home-screen widget by rendering a ProgressCircleView off-screen
 * into a bitmap and pushing it through RemoteViews. On every broadcast, onReceive loads the unit,
 * colors, stroke width and size from the default SharedPreferences into fields. It then redraws
 * according to the action: the value sent with the service data action, the stored last value
 * after a configuration change, or 0.0 on a widget update. After that, super.onReceive hands
 * standard widget broadcasts on to callbacks such as onUpdate and onAppWidgetOptionsChanged, which
 * reuse those fields and prefs and so depend on onReceive having run first. updateWidgetLayout
 * saves the height-derived size under w1_size for later draws to read back.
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

import caldezo.barotool.barotool.widgets.ProgressCircleView;

public class BaroWidget extends AppWidgetProvider {
    int backgroundColor;
    int circleColor;
    String displayValue;
    Double maxValue;
    Double minValue;
    String unit;
    /**
     * Multiplier that converts a reading in hPa to the selected unit; it stays 1.0 when applyUnit
     * finds no known unit.
     */
    Double factor = 1.0;
    Double offset = 0.0;
    String unitLabel = "hPa";
    SharedPreferences prefs;
    int progress = 0;
    /**
     * Scale step from 1 to 3; each draw uses size * 144 pixels for the side of the square bitmap
     * and size * 28 for the value text.
     */
    int size = 1;
    int textColor;

    /**
     * Picks a scale step from the widget's reported maximum height, saves it, and redraws every
     * instance of this provider with the last stored reading, not only appWidgetId. Requires
     * prefs, colors, lineSize and unitLabel already loaded by onReceive.
     */
    private void updateWidgetLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_min_exp2);
        // scale factor of the widget taken from its maximum height
        if (maxHeight < 100) {
            this.size = 1;
        }
        if (maxHeight < 250.0d && maxHeight >= 100) {
            this.size = 2;
        }
        if (maxHeight >= 250.0d) {
            this.size = 3;
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("w1_size", this.size);
        // commit writes synchronously, so the later read of w1_size in onUpdate sees this value.
        editor.commit();
        // Last stored reading in hPa, default 950, scaled to the unit; in mmHg, 950 * 0.750061505
        // = 712.558, which formats as 712.6.
        this.displayValue = String.format("%.1f", Double.parseDouble("" + this.prefs.getFloat("pref_last_value", 950.0f)) * this.factor);
        int[] appAllWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), BaroWidget.class.getName()));
        ProgressCircleView pcv = new ProgressCircleView(context);
        // Measures and lays out the view as a size * 144 square so that the drawing cache gets a
        // bitmap of that size; a view that was never laid out has zero size.
        pcv.measure(this.size * 144, this.size * 144);
        pcv.layout(0, 0, this.size * 144, this.size * 144);
        pcv.setInnerBottomText(this.unitLabel);
        pcv.setInnerBottomTextSize(18.0f);
        pcv.setInnerBackgroundColor(this.backgroundColor);
        pcv.setFinishedStrokeColor(this.circleColor);
        pcv.setUnfinishedStrokeColor(this.circleColor);
        pcv.setInnerBottomTextColor(this.textColor);
        pcv.setTextColor(this.textColor);
        // lineSize is a preference string; a value that is not an integer makes parseInt throw
        // NumberFormatException and the draw fails.
        pcv.setFinishedStrokeWidth(Integer.parseInt(this.lineSize));
        pcv.setUnfinishedStrokeWidth(Integer.parseInt(this.lineSize));
        pcv.setTextSize(this.size * 28);
        pcv.setMax(100);
        // String.format uses the default locale and may write a decimal comma, such as 712,6,
        // which parseDouble rejects, so commas are turned back into points first.
        pcv.setProgressVal(Double.parseDouble(this.displayValue.replace(",", ".")));
        pcv.setProgress(this.progress);
        pcv.setSuffixText("");
        // With the cache enabled, getDrawingCache renders the laid-out view into the bitmap that
        // is handed to the widget's image view.
        pcv.setDrawingCacheEnabled(true);
        widgetView.setImageViewBitmap(R.id.imageView8, pcv.getDrawingCache());
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping anywhere on the base layout opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        widgetView.setOnClickPendingIntent(R.id.baseLayout, pendingIntent);
        // Pushes the same RemoteViews to every instance id looked up above, so all widgets share
        // one size.
        appWidgetManager.updateAppWidget(appAllWidgetIds, widgetView);
    }

    /**
     * Sets factor and unitLabel from the unit string; hPa readings are multiplied by the factor,
     * so 1013.25 hPa becomes 29.92 in inHg. An unknown unit leaves both at their previous values,
     * which start as 1.0 and hPa.
     */
    public void applyUnit(Context context) {
        if (this.unit.equals("mmHg")) {
            this.factor = 0.750061505;
            this.unitLabel = context.getResources().getString(R.string.mmHg);
        }
        if (this.unit.equals("hPa")) {
            this.factor = 1.0;
            this.unitLabel = context.getResources().getString(R.string.hPa);
        }
        if (this.unit.equals("inHg")) {
            this.factor = 0.0295300673669427;
            this.unitLabel = context.getResources().getString(R.string.inHg);
        }
        if (this.unit.equals("psi")) {
            this.factor = 0.0145037743897283;
            this.unitLabel = context.getResources().getString(R.string.psi);
        }
    }

    /**
     * Called when the widget is resized; recomputes the scale step from the new options and
     * redraws.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        updateWidgetLayout(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onEnabled(Context context) {
    }

    /**
     * Stroke width for both arcs, kept as text from w1_line_size (default 8) and parsed on each
     * draw.
     */
    String lineSize;

    /**
     * Reloads every setting into fields before any branch runs, so the drawing code and the
     * callbacks reached through super.onReceive see the current preferences.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.unit = this.prefs.getString("pref_Units", "hPa");
        // Must follow the read of pref_Units, since applyUnit reads this.unit.
        applyUnit(context);
        this.lineSize = this.prefs.getString("w1_line_size", "8");
        this.size = this.prefs.getInt("w1_size", 1);
        // Parsed from strings, so a non-numeric stored value throws NumberFormatException here,
        // before any drawing.
        this.maxValue = Double.parseDouble(this.prefs.getString("pref_max_value", "1010"));
        this.minValue = Double.parseDouble(this.prefs.getString("pref_min_value", "970"));
        this.circleColor = this.prefs.getInt("w1_circle_color", context.getResources().getColor(R.color.default_circle));
        this.backgroundColor = this.prefs.getInt("w1_bg_color", context.getResources().getColor(R.color.default_bg));
        this.textColor = this.prefs.getInt("w1_text_color", context.getResources().getColor(R.color.default_text));
        // Live reading from the service: the value extra is a string in hPa, scaled to the unit;
        // with psi, 1000 gives 14.5.
        if (intent.getAction().equalsIgnoreCase("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA_WIDGET")) {
            String value = intent.getExtras().getString("value");
            this.displayValue = String.format("%.1f", Double.parseDouble(value) * this.factor);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appAllWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), BaroWidget.class.getName()));
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_min_exp2);
            ProgressCircleView pcv = new ProgressCircleView(context);
            pcv.measure(this.size * 144, this.size * 144);
            pcv.layout(0, 0, this.size * 144, this.size * 144);
            pcv.setInnerBackgroundColor(this.backgroundColor);
            pcv.setFinishedStrokeColor(this.circleColor);
            pcv.setUnfinishedStrokeColor(this.circleColor);
            pcv.setInnerBottomTextColor(this.textColor);
            pcv.setTextColor(this.textColor);
            pcv.setInnerBottomText(this.unitLabel);
            pcv.setInnerBottomTextSize(18.0f);
            pcv.setFinishedStrokeWidth(Integer.parseInt(this.lineSize));
            pcv.setUnfinishedStrokeWidth(Integer.parseInt(this.lineSize));
            pcv.setTextSize(this.size * 28);
            pcv.setMax(100);
            pcv.setProgressVal(Double.parseDouble(this.displayValue.replace(",", ".")));
            pcv.setSuffixText("");
            pcv.setDrawingCacheEnabled(true);
            widgetView.setImageViewBitmap(R.id.imageView8, pcv.getDrawingCache());
            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, 0);
            widgetView.setOnClickPendingIntent(R.id.baseLayout, pendingIntent);
            appWidgetManager.updateAppWidget(appAllWidgetIds, widgetView);
        }
        // After a configuration change, redraws from the stored last reading with the reloaded
        // colors, unit and size.
        if (intent.getAction().equalsIgnoreCase("caldezo.barotool.barotool.action.ACTION_CHANGED_CONF_WIDGET")) {
            this.displayValue = String.format("%.1f", Double.parseDouble("" + this.prefs.getFloat("pref_last_value", 950.0f)) * this.factor);
            this.size = this.prefs.getInt("w1_size", 1);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appAllWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), BaroWidget.class.getName()));
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_min_exp2);
            ProgressCircleView pcv = new ProgressCircleView(context);
            pcv.measure(this.size * 144, this.size * 144);
            pcv.layout(0, 0, this.size * 144, this.size * 144);
            pcv.setInnerBottomText(this.unitLabel);
            pcv.setInnerBottomTextSize(18.0f);
            pcv.setInnerBackgroundColor(this.backgroundColor);
            pcv.setFinishedStrokeColor(this.circleColor);
            pcv.setUnfinishedStrokeColor(this.circleColor);
            pcv.setInnerBottomTextColor(this.textColor);
            pcv.setTextColor(this.textColor);
            pcv.setFinishedStrokeWidth(Integer.parseInt(this.lineSize));
            pcv.setUnfinishedStrokeWidth(Integer.parseInt(this.lineSize));
            pcv.setTextSize(this.size * 28);
            pcv.setMax(100);
            pcv.setProgressVal(Double.parseDouble(this.displayValue.replace(",", ".")));
            pcv.setProgress(this.progress);
            pcv.setSuffixText("");
            pcv.setDrawingCacheEnabled(true);
            widgetView.setImageViewBitmap(R.id.imageView8, pcv.getDrawingCache());
            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, 0);
            widgetView.setOnClickPendingIntent(R.id.baseLayout, pendingIntent);
            appWidgetManager.updateAppWidget(appAllWidgetIds, widgetView);
        }
        // Draws a 0.0 placeholder, since 0 times any factor is 0; for this action, super.onReceive
        // below can then reach onUpdate, which redraws with the stored last reading.
        if (intent.getAction().equalsIgnoreCase("android.appwidget.action.APPWIDGET_UPDATE")) {
            this.displayValue = String.format("%.1f", Double.parseDouble("0") * this.factor);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appAllWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), BaroWidget.class.getName()));
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_min_exp2);
            ProgressCircleView pcv = new ProgressCircleView(context);
            pcv.measure(this.size * 144, this.size * 144);
            pcv.layout(0, 0, this.size * 144, this.size * 144);
            pcv.setInnerBackgroundColor(this.backgroundColor);
            pcv.setFinishedStrokeColor(this.circleColor);
            pcv.setUnfinishedStrokeColor(this.circleColor);
            pcv.setInnerBottomTextColor(this.textColor);
            pcv.setTextColor(this.textColor);
            pcv.setInnerBottomText(this.unitLabel);
            pcv.setInnerBottomTextSize(18.0f);
            pcv.setFinishedStrokeWidth(Integer.parseInt(this.lineSize));
            pcv.setUnfinishedStrokeWidth(Integer.parseInt(this.lineSize));
            pcv.setTextSize(this.size * 28);
            pcv.setMax(100);
            pcv.setProgressVal(Double.parseDouble(this.displayValue.replace(",", ".")));
            pcv.setProgress(this.progress);
            pcv.setSuffixText("");
            pcv.setDrawingCacheEnabled(true);
            widgetView.setImageViewBitmap(R.id.imageView8, pcv.getDrawingCache());
            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, 0);
            widgetView.setOnClickPendingIntent(R.id.baseLayout, pendingIntent);
            appWidgetManager.updateAppWidget(appAllWidgetIds, widgetView);
        }
        // Runs after the custom branches, so the standard callbacks see the fields loaded above.
        super.onReceive(context, intent);
    }

    /**
     * Redraws each listed widget twice, once directly and once through onAppWidgetOptionsChanged,
     * then draws once more for only the given ids using the stored size. Relies on prefs and the
     * other fields set by onReceive; called without it, prefs is null.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidgetLayout(context, appWidgetManager, widgetId, options);
            onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, options);
        }
        this.displayValue = String.format("%.1f", Double.parseDouble("" + this.prefs.getFloat("pref_last_value", 950.0f)) * this.factor);
        // Reads back the size saved by the last loop pass, so when several widgets have different
        // heights, the last one's step applies here.
        this.size = this.prefs.getInt("w1_size", 1);
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_min_exp2);
        ProgressCircleView pcv = new ProgressCircleView(context);
        pcv.measure(this.size * 144, this.size * 144);
        pcv.layout(0, 0, this.size * 144, this.size * 144);
        pcv.setInnerBottomText(this.unitLabel);
        pcv.setInnerBottomTextSize(18.0f);
        pcv.setInnerBackgroundColor(this.backgroundColor);
        pcv.setFinishedStrokeColor(this.circleColor);
        pcv.setUnfinishedStrokeColor(this.circleColor);
        pcv.setInnerBottomTextColor(this.textColor);
        pcv.setTextColor(this.textColor);
        pcv.setFinishedStrokeWidth(Integer.parseInt(this.lineSize));
        pcv.setUnfinishedStrokeWidth(Integer.parseInt(this.lineSize));
        pcv.setTextSize(this.size * 28);
        pcv.setMax(100);
        pcv.setProgressVal(Double.parseDouble(this.displayValue.replace(",", ".")));
        pcv.setProgress(this.progress);
        pcv.setSuffixText("");
        pcv.setDrawingCacheEnabled(true);
        widgetView.setImageViewBitmap(R.id.imageView8, pcv.getDrawingCache());
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        widgetView.setOnClickPendingIntent(R.id.baseLayout, pendingIntent);
        // Unlike the other paths, this updates only the ids passed in.
        appWidgetManager.updateAppWidget(appWidgetIds, widgetView);
    }
}
