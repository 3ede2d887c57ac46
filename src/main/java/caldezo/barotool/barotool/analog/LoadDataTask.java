/*
 * Reads the newest page of readings on a background thread, then builds and shows the plot on the
 * UI thread. onPreExecute reloads preferences and gives the fragment a new seriesCollection;
 * doInBackground counts rows, finds the extreme values, saves them to preferences, queries
 * pageSize rows from rowOffset and appends them to the fragment's values and times. onPostExecute
 * hands over to showResults, which rebuilds series and viewport, zooms, redraws, may start a
 * HistoryLoadTask and attaches the touch and Task listeners. All state is shared through
 * GraphFragment's fields, some of them written from the worker thread.
 */
package caldezo.barotool.barotool.analog;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.view.GestureDetectorCompat;
import android.text.format.Time;
import android.view.View;

import java.util.ArrayList;

import caldezo.barotool.barotool.DataUtils;
import caldezo.barotool.barotool.DatabaseHelper;
import caldezo.barotool.barotool.R;

class LoadDataTask extends AsyncTask<Integer, String, Void>
{
    final GraphFragment fragment;

    int loadIndex = 0;
    /**
     * Task-local buffers, copied into the fragment's lists once the query has been read.
     */
    ArrayList<Double> values = new ArrayList<>();
    ArrayList<Double> times = new ArrayList<>();

    LoadDataTask(GraphFragment outer)
    {
        fragment = outer;
    }

    protected Void doInBackground(Integer... params)
    {
        values.clear();
        times.clear();

        DatabaseHelper mDbHelper = new DatabaseHelper(fragment.getActivity());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // get row count
        Cursor rowCursor = db.query("data", null, null, null, null, null, null, null);
        // Counts rows by fetching the whole table and taking the cursor's size.
        fragment.rowCount = rowCursor.getCount();
        rowCursor.close();
        // Descending distance from 2000 keeps the value farthest from it: with 980 and 1013,
        // distances 1020 and 987 pick 980.
        Cursor minCursor = db.rawQuery("SELECT  value, ABS(2000 - value) AS distance FROM data ORDER BY distance DESC LIMIT 1", null);

        // An empty table gives 0.00, which is then saved as the minimum.
        if (minCursor.getCount() == 0)
            fragment.minPressure = 0.00;

        if (minCursor.moveToFirst())
        {
            int valueI = minCursor.getColumnIndex("value");

            do
            {
                fragment.minPressure = Double.parseDouble(minCursor.getString(valueI));
            } while (minCursor.moveToNext());
        }
        minCursor.close();

        // Ascending distance keeps the value nearest 2000: with 980 and 1013 that is 1013.
        Cursor maxCursor = db.rawQuery("SELECT  value, ABS(2000 - value) AS distance FROM data ORDER BY distance ASC LIMIT 1", null);

        if (maxCursor.getCount() == 0)
            fragment.maxPressure = 0.00;

        if (maxCursor.moveToFirst())
        {
            int valueI = maxCursor.getColumnIndex("value");

            do
            {
                fragment.maxPressure = Double.parseDouble(maxCursor.getString(valueI));
            } while (maxCursor.moveToNext());
        }
        maxCursor.close();

        // Two rows per five minutes of zoom: 21600 s gives 360 min, 72, then 144, capped at
        // rowCount.
        fragment.pageSize = (int) (((fragment.zoomSeconds / 60) / 5) * 2);

        if (fragment.pageSize > fragment.rowCount)
            fragment.pageSize = fragment.rowCount;

        SharedPreferences.Editor ed;
        ed = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit();
        // Stored as strings because loadPreferences reads these keys with getString and
        // parseDouble.
        ed.putString("pref_max_value", fragment.maxPressure + "");
        ed.putString("pref_min_value", fragment.minPressure + "");
        ed.commit();

        // Newest first, skipping rowOffset rows and returning at most pageSize: rowOffset 1 and
        // pageSize 144 give LIMIT 1,144.
        Cursor cursor = db.query("data", null, null, null, null, null, "time" + " DESC", fragment.rowOffset + "," + fragment.pageSize);
        fragment.rowsLoaded += cursor.getCount();
        // Advances by pageSize even when fewer rows came back.
        fragment.rowOffset += fragment.pageSize;

        if (cursor.moveToFirst())
        {
            int timeI = cursor.getColumnIndex("time");
            int valueI = cursor.getColumnIndex("value");

            do
            {
                String t = cursor.getString(timeI);
                String v = cursor.getString(valueI);

                times.add(Double.parseDouble(t));
                values.add(Double.parseDouble(v));
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();

        // The fragment's lists are filled here, off the UI thread, before showResults reads them.
        fragment.values.addAll(values);
        fragment.times.addAll(times);
        values.clear();
        times.clear();

        return null;
    }

    /**
     * Runs on the UI thread through onPostExecute and relies on doInBackground having filled the
     * fragment's lists.
     */
    protected void showResults(Void result1)
    {
        super.onPostExecute(result1);
        fragment.notifyRangeChanged(fragment.minPressure, fragment.maxPressure);

        // Reloads preferences so the min and max just saved are read back.
        fragment.loadPreferences();

        // With no rows, a placeholder at minUnitValue / unitFactor and the current time keeps
        // values and times non-empty; buildSeries multiplies it back, so 950 in mmHg is stored
        // near 1266.56 and plotted at 950.
        if (fragment.values.size() == 0)
        {
            fragment.values.add(fragment.minUnitValue / (fragment.unitFactor));
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();
            fragment.lastTimestamp = now.toMillis(true);
            fragment.times.add(0.001 * fragment.lastTimestamp);
            fragment.statusText1.setText(fragment.getResources().getText(R.string.gview_text3));
            fragment.statusText1.setVisibility(View.VISIBLE);
            fragment.firstLoad = true;
        }

        // Bucket size from calcInterval and the rows loaded; it decides how many readings
        // buildSeries averages.
        fragment.pointsPerBucket = DataUtils.calcInterval((double) fragment.rowsLoaded, 0, fragment.zoomSeconds, true);

        if (fragment.values.size() > 0)
        {
            // Fewer than 10 readings keep the status text visible.
            if (fragment.values.size() < 10)
            {
                fragment.statusText1.setText(fragment.getResources().getText(R.string.gview_text3));
                fragment.statusText1.setVisibility(View.VISIBLE);
            } else
                fragment.statusText1.setVisibility(View.GONE);

            if (fragment.series != null)
                fragment.series.c();

            fragment.series = fragment.buildSeries(); // Old series values to be overwritten
            if (fragment.seriesCollection.b() > 0)
            {
                fragment.seriesCollection.a();
                fragment.seriesCollection.a(fragment.series);
            } else
            {
                fragment.seriesCollection.a();
                fragment.seriesCollection.a(fragment.series);
            }

            // setupGraph reads series, so it must follow buildSeries.
            fragment.setupGraph();

            // ON LAUNCH:
            fragment.zoomToSpan(fragment.zoomSeconds);

            // Fits Y only when the series is longer, in seconds, than the zoom window.
            if (fragment.autoFitY && ((fragment.series.j() - fragment.series.h()) / 1000) > fragment.zoomSeconds)
                fragment.fitYRange();

            // Needs the seriesCollection from onPreExecute and creates the graphView that the
            // listener setup below uses.
            fragment.refreshGraph(); // draw the new series data to graph
            fragment.updateRangeFromSeries();
        }

        // times can't be empty here. If the loaded rows cover less than zoomSeconds and the page
        // came back full, loading continues: 144 rows spanning 10800 s with zoom 21600 start a
        // HistoryLoadTask.
        if (Math.abs(fragment.times.get(0) - fragment.times.get(fragment.times.size() - 1)) < fragment.zoomSeconds && fragment.rowsLoaded == fragment.pageSize)
        {
            if (fragment.rowCount != 0)
            {
                HistoryLoadTask task0 = new HistoryLoadTask(fragment);
                task0.execute(1);
            }
        }

        // Attached after refreshGraph because graphView is replaced there; the Task listeners run
        // the same logic as the Fragment ones.
        GestureDetectorCompat gestureDetector = new GestureDetectorCompat(fragment.getActivity(), new GestureListener(fragment));
        fragment.graphView.setOnTouchListener(new TaskTouchListener(this, gestureDetector));
        fragment.graphView.a(new TaskRangeListener(this));
        fragment.graphView.a((new TaskViewportListener(this)), true, true);
    }

    protected void handleProgress(String... progress)
    {
        super.onProgressUpdate(progress);
    }

    protected void onProgressUpdate(String... progress)
    {
        handleProgress(progress);
    }

    /**
     * AsyncTask runs this on the UI thread after doInBackground returns.
     */
    protected void onPostExecute(Void result1)
    {
        showResults(result1);
    }

    /**
     * Runs on the UI thread before doInBackground and replaces the fragment's seriesCollection
     * with a new one on every load.
     */
    protected void onPreExecute()
    {
        super.onPreExecute();

        fragment.loadPreferences();
        fragment.seriesCollection = new b.a.b.d();
    }
}
