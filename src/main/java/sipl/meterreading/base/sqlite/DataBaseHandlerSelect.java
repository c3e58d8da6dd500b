/*
 * Reads row counts and single-column name lists from the local tables. Each method opens a
 * readable connection, runs a raw query, copies the result, then closes cursor and connection; on
 * any exception it closes the connection and returns what it has so far, 0 or a possibly empty
 * list. The list queries spell table and column names as literals that must match the constants in
 * DataBaseHandler.
 */
package sipl.meterreading.base.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHandlerSelect extends DataBaseHandler {

    public DataBaseHandlerSelect(Context context) {
        super(context);
    }

    public int getRecordCount(String TABLE_NAME) {
        SQLiteDatabase db = this.getReadableDatabase();
        int cnt = 0;
        try {
            // The table name is concatenated into the SQL, so it must name a real table; a missing
            // table throws and the method returns 0, the same as an empty table.
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;
            Cursor cursor = db.rawQuery(selectQuery, null);
            cnt = cursor.getCount();
            cursor.close();
            db.close();
        } catch (Exception e) {
            db.close();
        }
        return cnt;
    }

    public List<String> GetMRUList() {
        List<String> namesList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // Without ORDER BY, rows come back in whatever order SQLite chooses.
            String selectQuery = " Select MruName From MRULIST ";
            Cursor cursor = db.rawQuery(selectQuery, null);
            // moveToFirst is false on an empty table, so the list stays empty instead of reading a
            // row that is not there.
            if (cursor.moveToFirst()) {
                do {
                    namesList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            db.close();
            e.getMessage();
        }
        return namesList;
    }

    public List<String> GetMeterUStatus() {
        List<String> namesList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String selectQuery = "Select MrStatusName From MRStatus";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    namesList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            db.close();
            e.getMessage();
        }
        return namesList;
    }

    public List<String> GetMeterUStatusOther() {
        List<String> namesList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String selectQuery = "Select MrStatusOtrherName From MRStatusOther";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    namesList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            db.close();
            e.getMessage();
        }
        return namesList;
    }
}
