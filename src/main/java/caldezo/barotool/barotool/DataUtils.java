/*
 * Static helpers for the graph and database code. calcInterval picks a sampling step for graph
 * data, formatTime turns a stored seconds value into display text, and the three table helpers
 * each open their own writable database, make one change and close it again.
 */
package caldezo.barotool.barotool;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

public class DataUtils
{

    /**
     * In wear mode the step is the span in whole days, so a 604800 second span gives 7. Otherwise
     * it is max/180, so a max of 900 gives 5. Any result that truncates to 0, such as a max of
     * 100, is raised to 1.
     */
    public static int calcInterval(double min, double max, double spanInSeconds, boolean wear)
    {

        // Sampling step for graph data; never below 1
        int halfInterval = 1;


        if(wear)
        {

            halfInterval = (int) (spanInSeconds/60/60/24);

        }
        else
        {
             halfInterval = (int) (max/180);
        }

        if (halfInterval == 0) halfInterval = 1;




        return halfInterval;


    }



    public static String formatTime(String dbString)
    {
        // The stored value is seconds as a decimal string, so "1.5" becomes 1500 ms before it is
        // set. The result is formatted as year.month.day hour:minute.
        Time t = new Time();
        String timeStamp=dbString;
        timeStamp=String.valueOf((long) (Double.parseDouble(timeStamp)*1000));
        t.set(Long.parseLong(timeStamp));
        String refinedTime=t.format("%Y.%m.%d %H:%M");
        return refinedTime;
    }

    public static void clearTable(Context context, String tableName)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(tableName, null, null);
        db.close();

    }
    /**
     * Matches on the _id column only; an id with no row deletes nothing.
     */
    public static void deleteRow(Context context, String tableName, String id)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(tableName, "_id = ?", new String[]{String.valueOf(id)});
        db.close();

    }
    /**
     * Only the "value" column of the row whose _id matches is rewritten.
     */
    public static void updateRow(Context context, String tableName, String id, String newValue)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("value", newValue);
        db.update(tableName, values, "_id = ?", new String[]{String.valueOf(id)});
        db.close();

    }
}
