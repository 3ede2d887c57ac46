/*
 * Stores one pressure sample on a background thread. The raw reading gets the service's offsets
 * applied and is inserted with its timestamp into the "data" table. The latest values are recorded
 * in shared preferences, rows older than the history period are deleted, and the stored value is
 * broadcast. service.pressureRequested stays true from onPreExecute until onPostExecute while the
 * sample is processed.
 */
package caldezo.barotool.barotool.services;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import caldezo.barotool.barotool.DatabaseHelper;

class SampleSaveTask extends AsyncTask<Double, Void, Void> {
    final WearListenerService service;

    SampleSaveTask(WearListenerService service) {
        this.service = service;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // We haven't processed our pressure value yet
        service.pressureRequested = true;
    }

    @Override
    protected Void doInBackground(Double... params) {
        final float rawPressure = params[0].floatValue();
        // Kept as a double: a float would round an epoch timestamp to steps of minutes.
        final double rawTimestamp = params[1];

        float pressure = rawPressure;
        if(service.helloAcked){
            // Example: zOffset 1012.0 and a reading of 1013.0 differ by 1.0, above 0.68, so
            // yOffset drops by 1.0 and the stored value becomes 1012.0 plus xOffset.
            if(service.zOffset!=0 && Math.abs(service.zOffset - pressure)>0.68F) // Better synchronize those datasets if they're not
                    service.yOffset = service.yOffset + service.zOffset - pressure;
        }
        else service.yOffset=0;
        // Without helloAcked, yOffset was reset to 0 above, so only xOffset applies.
        pressure = pressure + service.yOffset + service.xOffset;
        DatabaseHelper dbHelper = new DatabaseHelper(service.context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        double time = rawTimestamp;
        values.put("time", ""+time);
        values.put("value", ""+pressure);

        // Inserting Row
        SQLiteDatabase dbs = db;
        dbs.insert("data", null, values);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service.context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pref_end_date", "" + time);
        // pref_correct_auto keeps the current yOffset; pref_last_value stores the reading before
        // any offset.
        editor.putFloat("pref_correct_auto", service.yOffset);
        editor.putFloat("pref_last_value", rawPressure);
        editor.commit();

        String startDate = preferences.getString("pref_start_date", ""
                + time);
        double start = Double.parseDouble(startDate);
        String historyPeriod = preferences.getString("pref_history",
                "604800");
        // History length in seconds; the default 604800 is seven days.
        double historyPeriodDouble = Double.parseDouble(historyPeriod);

        String sql = "SELECT  time,value,_id,"
                + " ABS("+ (time) + " - time) AS distance FROM "
                + "data" + " ORDER BY distance DESC";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            int i = cursor.getColumnIndex("time");
            int b = cursor.getColumnIndex("value");
            int c = cursor.getColumnIndex("distance");
            int d = cursor.getColumnIndex("_id");

            do {
                String id1 = cursor.getString(d);
                String time4 = cursor.getString(i);
                String value4 = cursor.getString(b);
                Double distance4 = Double.parseDouble(cursor
                        .getString(c)); //distance

                // Deleted when older than time by more than the period, e.g. time 1,000,000 and a
                // row at 300,000 differ by 700,000 > 604,800; rows after time give a negative
                // difference and stay.
                if ((time - Double.parseDouble(time4)) > historyPeriodDouble) {
                    String sql4 = "_id = " + id1;
                    db.delete("data", sql4, null);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();

        Intent dataIntent = new Intent("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA");
        // Both broadcasts carry the corrected pressure; only the first also carries the time.
        dataIntent.putExtra("value", pressure + "");
        dataIntent.putExtra("time", time + "");
        service.sendBroadcast(dataIntent);

        Intent dataIntentWidget = new Intent("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA_WIDGET");
        dataIntentWidget.putExtra("value", pressure + "");
        service.sendBroadcast(dataIntentWidget);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // We have done a pressure readout
        service.pressureRequested = false;
    }
}
