/*
 * Opens the "barotool" SQLite database at schema version 1 and creates its single data table the
 * first time it is used.
 */
package caldezo.barotool.barotool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "barotool", null, 1);
    } // end DatabaseHelper constructor

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Time and value are stored as TEXT; the readers parse value as a double in hPa.
        database.execSQL("create table data ( _id integer primary key autoincrement, time TEXT, value TEXT, extra1 TEXT, extra2 TEXT, extra3 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // unused
    }

}
