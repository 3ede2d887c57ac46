/*
 * Computes pressure trends and a forecast on a background thread from the SQLite "data" table,
 * whose rows hold a time in seconds and a pressure value. doInBackground loads a one-hour window
 * around now, or three hours when that has too few rows, and then six- and twelve-hour windows.
 * Each window goes into the service's stormHistory and pressureHistory lists, nearest row first,
 * and has its sudden steps removed; the first and last entries then serve as current and older
 * pressure. Three trend strings go to shared preferences and the forecast result to
 * service.startId. onPostExecute then notifies, saves and broadcasts that result and stops the
 * service, all through fields the worker thread wrote.
 */
package caldezo.barotool.barotool.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.Time;

import caldezo.barotool.barotool.DatabaseHelper;
import caldezo.barotool.barotool.PressureForecast;
import caldezo.barotool.barotool.R;

/**
 * Every result is handed back through the service's fields, since the AsyncTask result type is
 * Void.
 */
class PressureTrendTask extends AsyncTask<Void, Void, Void> {
    final WService service;

    PressureTrendTask(WService service) {
        this.service = service;
    }

    /**
     * stormNotified is set here and cleared only as the last step of onPostExecute, so it stays
     * true for the whole run.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Розрахунок виконується
        service.stormNotified = true;
    }

    @Override
    protected Void doInBackground(Void... params) {

        DatabaseHelper dbHelper = new DatabaseHelper(service.context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Поточний час
        Time calend = new Time(Time.getCurrentTimezone());
        calend.setToNow();
        // toMillis returns a long, so dividing by 1000 is integer division and currentTime is
        // whole seconds, embedded directly in the SQL text below.
        double currentTime = calend.toMillis(true) / 1000;

        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(service.context);

        // Stays 0.0 if the table is empty, because then neither lookup nor window below assigns
        // it.
        double value2 = 0.0;

        // Показник, найближчий до поточного часу
        String sql1 = "SELECT  time,value, ABS(time - " + (currentTime) + ") AS distance"
                + " FROM data ORDER BY distance ASC LIMIT 1";
        // Because of ABS, rows timed after now also count as near; LIMIT 1 makes the loop run at
        // most once, and with an empty table lastValue keeps whatever the service already held.
        Cursor cursor1 = db.rawQuery(sql1, null);
        if (cursor1.moveToFirst()) {
            int i = cursor1.getColumnIndex("time");
            int b = cursor1.getColumnIndex("value");
            int c = cursor1.getColumnIndex("distance");
            do {
                String distance1 = cursor1.getString(c);
                String time1 = cursor1.getString(i);
                String value1 = cursor1.getString(b);
                service.lastValue = Double.parseDouble(value1);
            } while (cursor1.moveToNext());
        }
        cursor1.close();

        // Показник, найближчий до моменту годину тому
        String sql2 = "SELECT  time,value, ABS(time - "
                + (currentTime - 3600) + ") AS distance"
                + " FROM data ORDER BY distance ASC LIMIT 1";

        // Nearest row to currentTime - 3600 gives an unsmoothed value about an hour old; it is
        // kept only if neither the one- nor the three-hour window has more than seven rows.
        Cursor cursor2 = db.rawQuery(sql2, null);
        if (cursor2.moveToFirst()) {
            int i = cursor2.getColumnIndex("time");
            int b = cursor2.getColumnIndex("value");
            do {
                String time2 = cursor2.getString(i);
                value2 = Double.parseDouble(cursor2.getString(b));
            } while (cursor2.moveToNext());
        }
        cursor2.close();

        // Вибірка даних за 1 годину.
        // Якщо між сусідніми показниками є стрибок, корегуємо їх
        String sql5 = "SELECT  time,value, ABS(time - " + (currentTime) + ") AS distance"
                + " FROM data WHERE distance<=3600 ORDER BY distance ASC";
        // Nearest first, so index 0 is the newest reading and the last index the one furthest
        // back. For example, eight rows within the hour use this window; seven or fewer fall back
        // to three hours.
        Cursor cursor5 = db.rawQuery(sql5, null);

        // У разі, якщо за останню годину не було більше 7
        // показників, беремо дані за останні 3 години
        if (cursor5.getCount() > 7) {
            if (cursor5.moveToFirst()) {
                int i = cursor5.getColumnIndex("time");
                int b = cursor5.getColumnIndex("value");
                int c = cursor5.getColumnIndex("distance");
                do {
                    String distance5 = cursor5.getString(c);
                    String time5 = cursor5.getString(i);
                    String value5 = cursor5.getString(b);
                    // The lists are not cleared here; they are cleared before the six-hour pass.
                    service.stormHistory.add(time5);
                    service.pressureHistory.add(value5);
                } while (cursor5.moveToNext());
            }
            cursor5.close();

            // Removes sudden steps: when a value differs from the newer row before it by more than
            // 0.65 and that row is less than 650 s newer, that difference is subtracted
            // from this entry and every later one. For example, 1013.0, 1014.0, 1014.1 become
            // 1013.0, 1013.0, 1013.1. Index 0 is never shifted.
            for (int u = 1; u < service.pressureHistory.size(); u++) {
                double a = Double.parseDouble(service.pressureHistory.get(u - 1));
                double b = Double.parseDouble(service.pressureHistory.get(u));

                // The two tests are exclusive, one for a rise and one for a fall, and both
                // subtract the same signed step, so a drop of 0.8 adds 0.8 to this and every later
                // entry.
                if (((b - a) > 0.65)
                        && (-Double.parseDouble(service.stormHistory.get(u)) + Double
                        .parseDouble(service.stormHistory.get(u - 1)) < 650.0)) {
                    double difA = b - a;
                    for (int f = u; f < service.pressureHistory.size(); f++) {
                        double m = Double.parseDouble(service.pressureHistory.get(f));
                        service.pressureHistory.set(f, (m - difA) + "");
                    }
                }

                if (((b - a) < -0.65)
                        && (-Double.parseDouble(service.stormHistory.get(u)) + Double
                        .parseDouble(service.stormHistory.get(u - 1)) < 650.0)) {
                    double difA = b - a;

                    for (int f = u; f < service.pressureHistory.size(); f++) {
                        double m = Double.parseDouble(service.pressureHistory.get(f));
                        service.pressureHistory.set(f, (m - difA) + "");
                    }
                }
            }

            // Поточний тиск і тиск 1 годину тому
            service.lastValue = Double.parseDouble(service.pressureHistory.get(0));
            // Index 0 is never shifted, so lastValue is the nearest raw reading, while value2 is
            // the oldest entry after all step corrections.
            value2 = Double.parseDouble(service.pressureHistory.get(service.pressureHistory
                    .size() - 1));

        } else {
            // Якщо записів за останню годину не більше 7, беремо за 3 години.
            cursor5.close();

            // The three-hour window also needs more than seven rows; otherwise lastValue and
            // value2 keep the values from the two nearest-row lookups.
            String sql6 = "SELECT  time,value, ABS(time - " + (currentTime)
                    + ") AS distance" + " FROM data"
                    + " WHERE distance<=10800 ORDER BY distance ASC";

            Cursor cursor6 = db.rawQuery(sql6, null);
            if (cursor6.getCount() > 7) {

                if (cursor6.moveToFirst()) {
                    int i = cursor6.getColumnIndex("time");
                    int b = cursor6.getColumnIndex("value");
                    int c = cursor6.getColumnIndex("distance");

                    do {
                        String distance6 = cursor6.getString(c);
                        String time6 = cursor6.getString(i);
                        String value6 = cursor6.getString(b);
                        service.stormHistory.add(time6);
                        service.pressureHistory.add(value6);
                    } while (cursor6.moveToNext());
                }

                // Same step removal with looser limits: steps above 0.7 between rows less than
                // 1200 s apart. For example, a newer 1010.0 then an older 1010.8 taken 900 s
                // earlier gives b - a = 0.8, so 0.8 is subtracted from that entry and all older
                // ones.
                for (int u = 1; u < service.pressureHistory.size(); u++) {
                    double a = Double.parseDouble(service.pressureHistory.get(u - 1));
                    double b = Double.parseDouble(service.pressureHistory.get(u));

                    if (((b - a) > 0.7)
                            && (-Double.parseDouble(service.stormHistory.get(u)) + Double
                            .parseDouble(service.stormHistory.get(u - 1)) < 1200.0)) {
                        double difA = b - a;
                        for (int f = u; f < service.pressureHistory.size(); f++) {
                            double m = Double.parseDouble(service.pressureHistory.get(f));
                            service.pressureHistory.set(f, (m - difA) + "");
                        }
                    }

                    if (((b - a) < -0.7)
                            && (-Double.parseDouble(service.stormHistory.get(u)) + Double
                            .parseDouble(service.stormHistory.get(u - 1)) < 1200.0)) {
                        double difA = b - a;

                        for (int f = u; f < service.pressureHistory.size(); f++) {
                            double m = Double.parseDouble(service.pressureHistory.get(f));
                            service.pressureHistory.set(f, (m - difA) + "");
                        }
                    }
                }

                // Поточний тиск і тиск 3 години тому
                service.lastValue = Double.parseDouble(service.pressureHistory.get(0));
                value2 = Double.parseDouble(service.pressureHistory.get(service.pressureHistory.size() - 1));

            }
            cursor6.close();

            // Set whenever the one-hour window was too small, even if the three-hour window was
            // too. On the one-hour path period keeps its earlier value, and it is passed to the
            // forecast below.
            service.period = "hour3";

        }

        // p1, p1d and value1 stay 0 when no row lies within six hours.
        double p1 = 0;
        double p1d = 0;
        double value1 = 0;

        // Вибрка даних за 6 годин
        String sql3 = "SELECT  time,value, ABS(time - " + (currentTime) + ") AS distance"
                + " FROM data WHERE distance<=21600 ORDER BY distance ASC";
        Cursor cursor3 = db.rawQuery(sql3, null);

        // Clearing drops the one- or three-hour rows, so the lists now hold only the 21600 s
        // window, or nothing if it is empty.
        service.stormHistory.clear();
        service.pressureHistory.clear();

        if (cursor3.getCount() > 0) {

            if (cursor3.moveToFirst()) {
                int i = cursor3.getColumnIndex("time");
                int b = cursor3.getColumnIndex("value");
                int c = cursor3.getColumnIndex("distance");

                do {
                    String distance3 = cursor3.getString(c);
                    String time3 = cursor3.getString(i);
                    String value3 = cursor3.getString(b);

                    service.stormHistory.add(time3);
                    service.pressureHistory.add(value3);
                } while (cursor3.moveToNext());

            }

            // Uses the one-hour limits (0.65 and 650 s) on freshly loaded raw values.
            for (int u = 1; u < service.pressureHistory.size(); u++) {
                double a = Double.parseDouble(service.pressureHistory.get(u - 1));
                double b = Double.parseDouble(service.pressureHistory.get(u));

                if (((b - a) > 0.65)
                        && (-Double.parseDouble(service.stormHistory.get(u)) + Double
                        .parseDouble(service.stormHistory.get(u - 1)) < 650.0)) {
                    double difA = b - a;
                    for (int f = u; f < service.pressureHistory.size(); f++) {
                        double m = Double.parseDouble(service.pressureHistory.get(f));
                        service.pressureHistory.set(f, (m - difA) + "");
                    }
                }

                if (((b - a) < -0.65)
                        && (-Double.parseDouble(service.stormHistory.get(u)) + Double
                        .parseDouble(service.stormHistory.get(u - 1)) < 650.0)) {
                    double difA = b - a;

                    for (int f = u; f < service.pressureHistory.size(); f++) {
                        double m = Double.parseDouble(service.pressureHistory.get(f));
                        service.pressureHistory.set(f, (m - difA) + "");
                    }
                }
            }

            // Різниця поточного і тиску 6 години тому
            p1 = Double.parseDouble(service.pressureHistory.get(0));
            p1d = Double.parseDouble(service.pressureHistory.get(service.pressureHistory
                    .size() - 1));
            // Newest minus oldest, so rising pressure gives a positive trend: 1013.0 now and
            // 1011.5 six hours back give 1.5.
            value1 = p1 - p1d;

        }
        cursor3.close();

        double p12d = 0;
        double value12 = 0;
        // value3 is set only inside the twelve-hour branch below, so it stays 0 when that window
        // is empty.
        double value3 = 0;

        // Вибрка даних за 12 годин
        String sql4 = "SELECT  time,value, ABS(time - " + (currentTime) + ") AS distance"
                + " FROM data WHERE distance<=43200 ORDER BY distance ASC";
        Cursor cursor4 = db.rawQuery(sql4, null);

        // The lists are cleared only when this window has rows; with none they keep the six-hour
        // data, and p1 keeps its six-hour value.
        if (cursor4.getCount() > 0) {
            service.stormHistory.clear();
            service.pressureHistory.clear();

            if (cursor4.moveToFirst()) {
                int i = cursor4.getColumnIndex("time");
                int b = cursor4.getColumnIndex("value");
                int c = cursor4.getColumnIndex("distance");

                do {
                    String distance4 = cursor4.getString(c);
                    String time4 = cursor4.getString(i);
                    String value4 = cursor4.getString(b);

                    service.stormHistory.add(time4);
                    service.pressureHistory.add(value4);

                } while (cursor4.moveToNext());
            }

            for (int u = 1; u < service.pressureHistory.size(); u++) {
                double a = Double.parseDouble(service.pressureHistory.get(u - 1));
                double b = Double.parseDouble(service.pressureHistory.get(u));

                if (((b - a) > 0.65)
                        && (-Double.parseDouble(service.stormHistory.get(u)) + Double
                        .parseDouble(service.stormHistory.get(u - 1)) < 650.0)) {
                    double difA = b - a;
                    for (int f = u; f < service.pressureHistory.size(); f++) {
                        double m = Double.parseDouble(service.pressureHistory.get(f));
                        service.pressureHistory.set(f, (m - difA) + "");
                    }
                }

                if (((b - a) < -0.65)
                        && (-Double.parseDouble(service.stormHistory.get(u)) + Double
                        .parseDouble(service.stormHistory.get(u - 1)) < 650.0)) {
                    double difA = b - a;

                    for (int f = u; f < service.pressureHistory.size(); f++) {
                        double m = Double.parseDouble(service.pressureHistory.get(f));
                        service.pressureHistory.set(f, (m - difA) + "");
                    }
                }
            }

            // Різниця поточного і тиску 12 години тому
            p1 = Double.parseDouble(service.pressureHistory.get(0));
            // p1 is reread from index 0 of this window, which is never shifted.
            p12d = Double.parseDouble(service.pressureHistory
                    .get(service.pressureHistory.size() - 1));
            value12 = p1 - p12d;
            // Short-term difference between current pressure and the older value from the one- or
            // three-hour window or the one-hour lookup.
            value3 = service.lastValue - value2;
        }
        cursor4.close();

        SharedPreferences.Editor editor = preference.edit();
        // Each trend is stored as current::older::difference, e.g. "1013.5::1012.5::1.0". The
        // twelve-hour entry uses p1 from this last pass, and commit() blocks on this worker thread
        // until written.
        editor.putString("w_index_1htrend", "" + service.lastValue + "::"
                + value2 + "::" + value3);
        editor.putString("w_index_6htrend", "" + p1 + "::" + p1d + "::"
                + value1);
        editor.putString("w_index_12htrend", "" + p1 + "::" + p12d + "::"
                + value12);
        editor.commit();

        db.close();

        // Subtracting 0.0 leaves averageValue equal to lastValue.
        service.averageValue = (service.lastValue) - (0.0);

        // Викликаемо функцію передбачення
        // і зберігаємо результат у сервісі
        service.startId = PressureForecast.forecast(new double[]{ 0.0, 0.0, 0.0, service.lastValue, value2 },
                new double[]{730, 740}, service.context, service.period);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(service.context);
        // Якщо передбачення = стоцм і налаштування піказують показувати
        // сповіщення, поведемо
        if ((service.startId == 6)
                && (preference.getBoolean("pref_sa_notif", true))) {
            service.showStormNotification(service.getResources()
                    .getString(R.string.notif_storm_text));
            // A WearMessageSender is also started with "/PT.PRESSURE.NOTIF" and the same text
            // prefixed by "Mobile:".
            new WearMessageSender(service, "Null", "/PT.PRESSURE.NOTIF", "Mobile:"
                    + service.getResources().getString(R.string.notif_storm_text)).start();
        }
        SharedPreferences.Editor editor = preference.edit();
        // w_index is saved for every result, not only 6.
        editor.putInt("w_index", service.startId);
        editor.commit();
        // Повідомляємо, що розрахунок виконано
        Intent dataIntent = new Intent("caldezo.barotool.barotool.action.ACTION_WSERVICE_SEND_DATA");
        // Listeners get the forecast in the "w_calc" extra.
        dataIntent.putExtra("w_calc", service.startId);
        service.sendBroadcast(dataIntent);
        // The service stops after each calculation; clearing stormNotified afterwards ends the
        // flag set in onPreExecute.
        service.stopSelf();
        // Розрахунок завершено
        service.stormNotified = false;
    }
}
