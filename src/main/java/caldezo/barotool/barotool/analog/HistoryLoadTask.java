/*
 * Loads one page of stored readings, newest first, on a background thread and feeds them to a
 * GraphFragment. onPreExecute sets fragment.dataExhausted, doInBackground runs loadRecords, and
 * onPostExecute runs finishLoad on the main thread. loadRecords reads and advances the fragment's
 * rowOffset and rowsLoaded, appends parsed rows to fragment.times and fragment.values, and plots
 * one averaged point per full bucket. finishLoad may start another task for the next page before
 * redrawing.
 */
package caldezo.barotool.barotool.analog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import caldezo.barotool.barotool.DatabaseHelper;

class HistoryLoadTask extends AsyncTask<Integer, String, Void> {

    final GraphFragment fragment;
    /**
     * Copied from the first execute argument; the value 100 stops finishLoad from chaining another
     * page.
     */
    int loadIndex = 1;
    /**
     * Staging lists filled during one load, appended to the fragment's lists, then cleared.
     */
    ArrayList values;
    ArrayList times;
    double average = 0.0;

    HistoryLoadTask(GraphFragment newFragment) {
        fragment = newFragment;
        values = new ArrayList();
        times = new ArrayList();
    }

    /**
     * Needs at least one execute argument, since params[0] is read first.
     */
    protected Void loadRecords(Integer... params) {
        loadIndex = params[0];
        average = fragment.series.h();
        values.clear();
        times.clear();
        double dataSum = 0;
        int dataIndex = 1;

        FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, so nothing is read and the offsets stay unchanged.
        if (activity != null) {

            SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();

            // The limit string is SQLite's "offset,count" form: rowOffset 200 and pageSize 100
            // give "200,100", which is rows 201 to 300 counting back from the newest.
            Cursor cursor = db.query("data", null, null, null, null, null,
                    "time DESC",
                    fragment.rowOffset + "," + fragment.pageSize);

            fragment.rowsLoaded += cursor.getCount();
            // The offset moves by a full page even when fewer rows came back, while rowsLoaded
            // adds only the real count.
            fragment.rowOffset += fragment.pageSize;

            if (cursor.moveToFirst()) {
                int timeIndex = cursor.getColumnIndex("time");
                int valueIndex = cursor.getColumnIndex("value");

                do {
                    double time = Double.parseDouble(cursor.getString(timeIndex));
                    double value = Double.parseDouble(cursor.getString(valueIndex));
                    times.add(time);
                    values.add(value);

                    dataSum += value;
                    // With pointsPerBucket 5, the fifth row plots the mean of rows one to five at
                    // that row's time; a leftover partial bucket stays in the lists but is not
                    // plotted.
                    if(dataIndex == fragment.pointsPerBucket){
                        fragment.addPointToSeries(time, dataSum/dataIndex);
                        dataSum = 0;
                        dataIndex = 0;
                    }
                    dataIndex ++;

                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();

            fragment.values.addAll(values);
            fragment.times.addAll(times);

            values.clear();
            times.clear();
        }
        return null;
    }

    protected void updateProgress(String... progress) {
        super.onProgressUpdate(progress);
    }

    protected void finishLoad(Void result) {
        super.onPostExecute(result);
        // Cleared before a chained page may start, whose onPreExecute sets it again.
        fragment.dataExhausted = false;

        if(loadIndex != 100) {
            // Chains only while the loaded span in seconds is shorter than zoomSeconds and exactly
            // one full page has been loaded in total: with pageSize 100, a second page makes
            // rowsLoaded 200, so no third page follows.
            if((Math.abs(fragment.times.get(0) - fragment.times.get(fragment.times.size() - 1)) < fragment.zoomSeconds)
                    && (fragment.rowsLoaded == fragment.pageSize)) {
                new HistoryLoadTask(fragment).execute(1);
                fragment.updateRangeFromSeries();
                fragment.refreshGraph();
            } else {
                fragment.updateRangeFromSeries();
                fragment.refreshGraph();
            }
        } else {
            fragment.updateRangeFromSeries();
            fragment.refreshGraph();
        }
        if(fragment.autoFitY) {
            fragment.fitYRange();
        }
        fragment.graphView.d();
    }

    @Override
    protected Void doInBackground(Integer... params) {
        return loadRecords(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishLoad(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.dataExhausted = true;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        updateProgress(progress);
    }
}
