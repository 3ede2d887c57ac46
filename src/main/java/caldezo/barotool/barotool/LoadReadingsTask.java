/*
 * Fills the dbAcctivity's readings list from the data table, then shows it. onPreExecute picks the
 * display unit's factor and label from the activity's units setting. The background step converts
 * each stored hPa value with that factor. The UI step shows either a no-data message or the list
 * with its headers, adapter and context menu.
 */
package caldezo.barotool.barotool;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

class LoadReadingsTask extends AsyncTask<Integer,String,Void>
{
    final dbAcctivity activity;

    int selectedCount = 0;
    ArrayList timeValues ;
    ArrayList readingValues;

    LoadReadingsTask(dbAcctivity parentActivity) {
        super();
        activity = parentActivity;
        timeValues = new ArrayList();
        readingValues = new ArrayList();
    }


    protected void reportProgress(String... progress) {
        super.onProgressUpdate(progress);
    }
    protected Void loadFromDatabase(Integer... params) {

        timeValues.clear();
        readingValues.clear();

        DatabaseHelper dh = new DatabaseHelper(activity);
        SQLiteDatabase db = dh.getReadableDatabase();
        // With no selection or ordering, the query returns every column of every row in whatever
        // order SQLite yields.
        Cursor row = db.query("data", null, null, null, null, null, null, null);
        // On an empty table moveToFirst is false, so the list stays empty and the no-data text is
        // shown later.
        if (row.moveToFirst()) {
            int id_id = row.getColumnIndex("_id");
            int id_time = row.getColumnIndex("time");
            int id_value = row.getColumnIndex("value");

            do {
                String time = row.getString(id_time);
                String value = row.getString(id_value);
                String id = row.getString(id_id);

                // since the data from the thread is stored in the SQLite database, it is now passed to the listview
                activity.readings.add(new Reading(id, time, "" + (Double.parseDouble(value) * activity.unitFactor.doubleValue())  ));

            } while (row.moveToNext());

        }
        row.close();

        db.close();

        return null;
    }




    protected void showResults(Void result) {
        super.onPostExecute(result);

        // With no readings, adapter and listView stay unset and only the no-data text becomes
        // visible.
        if(activity.readings.size() == 0){
            TextView tv = (TextView) activity.findViewById(R.id.textView);
            tv.setText(activity.getResources().getString(R.string.db_no_data));
            tv.setVisibility(View.VISIBLE);
        } else {
            // create a data adapter for the dynamic listview with the stored results
            activity.adapter = new ReadingAdapter(activity, activity.readings);

            // create the listview and pass the adapter
            activity.listView = (ListView) activity.findViewById(R.id.listView);

            // set the correct titles of listview headers, depending on value of Units setting

            TextView tview = (TextView) activity.findViewById(R.id.pressure);
            TextView timeview = (TextView) activity.findViewById(R.id.time);

            // With psi, the header reads the db_pressure string followed by the psi label in
            // parentheses.
            tview.setText(activity.getResources().getString(R.string.db_pressure) + " (" + activity.unitLabel + ")");
            timeview.setText(activity.getResources().getString(R.string.db_time));
            activity.listView.setAdapter(activity.adapter);

            // A long press on a row then calls the activity's onCreateContextMenu, which adds the
            // delete and edit items.
            activity.registerForContextMenu(activity.listView);
            activity.listView.setOnCreateContextMenuListener(activity);
        }

    }

    @Override
    protected Void doInBackground(Integer... params) {
        return loadFromDatabase(params);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        reportProgress(progress);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The checks are independent; a units value matching none keeps unitFactor at 1.0 and
        // unitLabel empty, so values appear unscaled under a header with no unit.
        if (activity.units.equals("mmHg")) {
            activity.unitFactor = 0.750061505;
            activity.unitLabel = activity.getResources().getString(R.string.mmHg);
        } // end if
        if (activity.units.equals("hPa")) {
            activity.unitFactor = 1.0;
            activity.unitLabel = activity.getResources().getString(R.string.hPa);
        } // end if
        if (activity.units.equals("inHg")) {
            activity.unitFactor = 0.0295300673669427;
            activity.unitLabel = activity.getResources().getString(R.string.inHg);
        } // end if
        if (activity.units.equals("psi")) {
            activity.unitFactor = 0.01450377438972830000;
            activity.unitLabel = activity.getResources().getString(R.string.psi);
        } // end if

    }

    @Override
    protected void onPostExecute(Void avoid) {
        showResults(avoid);
    }
}
