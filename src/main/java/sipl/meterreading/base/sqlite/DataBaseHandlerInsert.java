/*
 * Writes single rows into the lookup and reading tables, mapping model fields onto the column
 * names inherited from DataBaseHandler. Each method opens a writable connection, inserts one row,
 * and closes the connection on both the normal and the error path, so nothing stays open between
 * calls. The row id or -1 returned by insert is dropped and exceptions are caught, so each method
 * returns nothing whatever the outcome.
 */
package sipl.meterreading.base.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import sipl.meterreading.base.models.BillDataReadingModel;
import sipl.meterreading.base.models.MRStatusModel;
import sipl.meterreading.base.models.MRStatusOther;
import sipl.meterreading.base.models.MRUModel;

public class DataBaseHandlerInsert extends DataBaseHandler {

    public DataBaseHandlerInsert(Context context) {
        super(context);
    }

    public void addRecordIntoMRUTable(MRUModel model) {
        // Opened outside the try, so a failure to open the database propagates to the caller
        // rather than being caught.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // Only the name is stored; MRUID on the model is not written and the table's own
            // AUTOINCREMENT key is used, and the same name twice gives two rows since the column
            // has no unique constraint.
            values.put(MRU_NAME, model.MruName);
            // Inserting Row
            db.insert(MRU_Table, null, values);
            //2nd argument is String containing nullColumnHack
            db.close(); // Closing database connection
        } catch (Exception e) {
            // Closed here as well, since the close in the try is skipped when put or insert
            // throws.
            db.close();
        }
    }

    public void addRecordIntoMeterStatusUTable(MRStatusModel model) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // A null status is stored as SQL NULL, and GetMeterUStatus then returns it as a null
            // list entry.
            values.put(MRStatus_NAME, model.MrStatus);
            // Inserting Row
            db.insert(MRStatus_Table, null, values);
            //2nd argument is String containing nullColumnHack
            db.close(); // Closing database connection
        } catch (Exception e) {
            db.close();
        }
    }

    public void addRecordIntoMeterStatusUOtherTable(MRStatusOther model) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // Writes into the column spelled MrStatusOtrherName, which GetMeterUStatusOther reads
            // by the same literal.
            values.put(MRStatusOther_NAME, model.MrStatusOther);
            // Inserting Row
            db.insert(MRStatusOther_Table, null, values);
            //2nd argument is String containing nullColumnHack
            db.close(); // Closing database connection
        } catch (Exception e) {
            db.close();
        }
    }

    public void addRecordInto(BillDataReadingModel model) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // Fields are copied one to one; a null model field becomes SQL NULL, a null model
            // throws inside the try so nothing is written, and BillDataReadingID is left out so
            // SQLite assigns the key.
            values.put(BillDataReading_BillDataID, model.BillDataReading_BillDataID);
            values.put(BillDataReading_BYear, model.BillDataReadingBYear);
            values.put(BillDataReading_BMonth, model.BillDataReadingBMonth);
            values.put(BillDataReading_ConID, model.BillDataReadingConID);
            values.put(BillDataReading_AcctNo, model.BillDataReadingAcctNo);
            values.put(BillDataReading_MeterNo, model.BillDataReadingMeterNo);
            values.put(BillDataReading_Circle, model.BillDataReadingCircle);
            values.put(BillDataReading_Division, model.BillDataReading_Division);
            values.put(BillDataReading_SubDivID, model.BillDataReadingSubDivID);
            values.put(BillDataReading_SectionID, model.BillDataReadingSectionID);
            values.put(BillDataReading_MRU, model.BillDataReadingMRU);
            values.put(BillDataReading_MStatus, model.BillDataReadingMStatus);
            values.put(BillDataReading_TeleNo1, model.BillDataReadingTeleNo1);
            values.put(BillDataReading_BillAdd1, model.BillDataReadingBillAdd1);
            values.put(BillDataReading_BillAdd2, model.BillDataReadingBillAdd2);
            values.put(BillDataReading_BillAdd3, model.BillDataReadingBillAdd3);
            values.put(BillDataReading_CFName, model.BillDataReadingCFName);
            values.put(BillDataReading_CMName, model.BillDataReadingCMName);
            values.put(BillDataReading_CFaHuName, model.BillDataReadingCFaHuName);
            values.put(BillDataReading_AadhaarPhoto, model.BillDataReadingAadhaarPhoto);
            values.put(BillDataReading_CreatedBy, model.BillDataReadingCreatedBy);
            values.put(BillDataReading_ReadingMRU, model.BillDataReadingReadingMRU);
            values.put(BillDataReading_MRStatus, model.BillDataReadingMRStatus);
            values.put(BillDataReading_MRStatusOther, model.BillDataReadingMRStatusOther);
            values.put(BillDataReading_MeterReading, model.BillDataReadingMeterReading);
            values.put(BillDataReading_Photo, model.BillDataReadingPhoto);
            values.put(BillDataReading_IsDone, model.BillDataReadingIsDone);
            values.put(BillDataReading_SequenceNo, model.BillDataReadingSequenceNo);
            values.put(BillDataReading_IsMobileNoVerify, model.BillDataReadingIsMobileNoVerify);
            values.put(BillDataReading_IsMeterNoVerify, model.BillDataReadingIsMeterNoVerify);
            values.put(BillDataReading_IsAddress1Verify, model.BillDataReadingIsAddress1Verify);
            // Every new reading starts as "0" here, whatever model.BillDataReadingIsUpload holds.
            values.put(BillDataReading_IsUpload, "0");
            // Inserting Row
            db.insert(BillDataReading_Table, null, values);
            //2nd argument is String containing nullColumnHack
            db.close(); // Closing database connection
        } catch (Exception e) {
            db.close();
        }
    }

}
