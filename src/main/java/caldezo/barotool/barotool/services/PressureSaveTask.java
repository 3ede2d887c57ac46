/*
 * Stores one pressure reading handed over by BaroService, off the main thread. saveReading adds
 * the user correction and, when logAutoCorrection is on, an automatic correction that absorbs
 * jumps from the last value. It then inserts the value with a timestamp into the data table, saves
 * the correction, last value and end date to preferences, deletes rows older than the history
 * window, and broadcasts the value. onPreExecute sets service.saving so BaroService starts no
 * second save; finishSave stops the listener and the service before clearing the flag.
 */
package caldezo.barotool.barotool.services;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.Time;

import caldezo.barotool.barotool.DatabaseHelper;

class PressureSaveTask extends AsyncTask<Float, Void, Void> {

    final BaroService service;

    PressureSaveTask(BaroService barometerService) {
        service = barometerService;
    }

    protected Void saveReading(Float... params){
        Float rawCurrentPressure = params[0];
        float correctedCurrentPressure = rawCurrentPressure;
        if(service.logAutoCorrection) {
            // lastPressure 0 means no previous reading. A corrected jump above 0.68 is absorbed into
            // autoCorrection. With both corrections at zero, a last value of 1013.0 and a raw
            // reading of 1011.0 give autoCorrection 2.0, so the stored value is 1013.0.
            if (service.lastPressure != 0 && Math.abs(service.lastPressure - rawCurrentPressure - service.autoCorrection - service.userCorrection) > 0.68f) {
                service.autoCorrection = service.lastPressure - rawCurrentPressure - service.userCorrection;
            }
        } else {
            // With logging off the automatic correction is dropped, and that zero is written back
            // to pref_correct_auto below.
            service.autoCorrection = 0;
        }
        correctedCurrentPressure = correctedCurrentPressure + service.autoCorrection + service.userCorrection;
        // A NaN reading stores and broadcasts nothing, though finishSave still stops the service.
        if(!Float.isNaN(correctedCurrentPressure)) {

            SQLiteDatabase db = new DatabaseHelper(service.context).getWritableDatabase();

            ContentValues values = new ContentValues();

            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();
            // toMillis returns a long, so the division keeps whole seconds before widening to
            // double; the stored text therefore ends in ".0".
            double time = now.toMillis(true) / 1000;

            // Create a container for the data
            values.put("time", String.valueOf(time));
            values.put("value", String.valueOf(correctedCurrentPressure));

            // Insert the new row, returning the primary key value of the new row
            db.insert("data", null, values);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(service.context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("pref_end_date", String.valueOf(time));

            /*Store the current corrected pressure*/
            editor.putFloat("pref_correct_auto", service.autoCorrection);
            editor.putFloat("pref_last_value", correctedCurrentPressure);
            editor.commit();

            double startTime = Double.parseDouble(sp.getString("pref_start_date", String.valueOf(time)));
            // The history window is in seconds; the default 604800 is seven days.
            double history = Double.parseDouble(sp.getString("pref_history", "604800"));
            //Check for old data
            String sql = "SELECT  time,value,_id, " +
                    "ABS(" + time + " - time) AS distance FROM " +
                    "data ORDER BY distance DESC";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                int timeIndex = cursor.getColumnIndex("time");
                int valueIndex = cursor.getColumnIndex("value");
                int distanceIndex = cursor.getColumnIndex("distance");
                int idIndex = cursor.getColumnIndex("_id");
                do {
                    String rowId = cursor.getString(idIndex);
                    String timeValue = cursor.getString(timeIndex);
                    String pressureValue = cursor.getString(valueIndex);
                    Double distanceValue = Double.valueOf(Double.parseDouble(cursor.getString(distanceIndex)));
                    // A row is deleted once it is more than history seconds older than the new
                    // reading: with the default window, a row 700000 seconds old goes and one
                    // 600000 seconds old stays.
                    if (time - Double.parseDouble(timeValue) > history) {
                        db.delete("data", "_id = " + rowId, null);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            // The live-update broadcast carries value and time as strings; the widget broadcast
            // below carries only the value.
            Intent liveUpdateIntent = new Intent("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA");
            liveUpdateIntent.putExtra("value", String.valueOf(correctedCurrentPressure));
            liveUpdateIntent.putExtra("time", String.valueOf(time));
            service.sendBroadcast(liveUpdateIntent);
            Intent widgetIntent = new Intent("caldezo.barotool.barotool.action.ACTION_SERVICE_SEND_DATA_WIDGET");
            widgetIntent.putExtra("value", String.valueOf(correctedCurrentPressure));
            service.sendBroadcast(widgetIntent);
        }
        return null;
    }

    protected void finishSave(Void result){
        super.onPostExecute(result);
        // The cast works because service.context is the BaroService itself, which is the listener
        // it registered.
        service.sensorManager.unregisterListener(((SensorEventListener) service.context));
        service.stopSelf();
        service.saving = false;
    }

    @Override
    protected Void doInBackground(Float... params) {
        return saveReading(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishSave(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        service.saving = true;
    }
}
