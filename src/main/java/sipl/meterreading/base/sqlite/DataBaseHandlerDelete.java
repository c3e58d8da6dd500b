/*
 * Clears whole tables: deleteAnyTable removes every row of the named table and returns the deleted
 * count, or -1 if anything throws.
 */
package sipl.meterreading.base.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataBaseHandlerDelete extends DataBaseHandler {

    public DataBaseHandlerDelete(Context context) {
        super(context);
    }

    public long deleteAnyTable(String TableName){
        long result = -1 ;
        try {

            SQLiteDatabase dbMaster;
            dbMaster = getWritableDatabase();

            // The null where clause deletes all rows.
            result = dbMaster.delete(TableName, null, null);
            dbMaster.close();
        } catch(Exception t){
            Log.i("Error",t.getMessage());
        }
        return result;
    }
}
