/*
 * Defines the local SQLite schema: five tables for MRU names, meter statuses, other statuses,
 * reading records and bill data, each created on first open from column names kept in protected
 * static fields. DataBaseHandlerInsert builds its rows from these fields, while the list queries
 * in DataBaseHandlerSelect repeat the same names as literals. Each subclass instance is a separate
 * helper over the same file and version. onUpgrade reruns onCreate, whose statements all use
 * CREATE TABLE IF NOT EXISTS, so an upgrade adds only tables that are missing and leaves existing
 * tables, columns and rows as they are.
 */
package sipl.meterreading.base.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHandler extends SQLiteOpenHelper {

    /* Database Version */
    protected static int DATABASE_VERSION = 3;
    /* Database Version */
    /* Database Name */
    protected static String DATABASE_NAME = "megapower.db";
    /* Database Name */

    /* Tables */
    /* MRU Table */
    protected static String MRU_Table = "MRULIST";
    /**
     * Integer key assigned by SQLite AUTOINCREMENT, so ids are not reused, even after
     * deleteAnyTable empties the table.
     */
    protected static String MRU_ID = "MruId";
    /**
     * GetMRUList in DataBaseHandlerSelect reads this column by its literal name, so renaming the
     * constant alone would break that query.
     */
    protected static String MRU_NAME = "MruName";
    /* MRU Table */

    /* MRStatus Table */
    protected static String MRStatus_Table = "MRStatus";
    protected static String MRStatus_ID = "MrStatusId";
    /**
     * GetMeterUStatus selects this column by its literal name; the two strings must stay
     * identical.
     */
    protected static String MRStatus_NAME = "MrStatusName";
    /* MRStatus Table */

    /* MRStatusOther Table */
    protected static String MRStatusOther_Table = "MRStatusOther";
    protected static String MRStatusOther_ID = "MrStatusOtherId";
    /**
     * This exact spelling is what GetMeterUStatusOther queries; changing either side alone makes
     * that query throw, and the caught exception turns into an empty list.
     */
    protected static String MRStatusOther_NAME = "MrStatusOtrherName";
    /* MRStatusOther Table */

    /* BillDataReading Table */
    protected static String BillDataReading_Table = "BillDataReadingTable";
    /**
     * Row key for reading records; addRecordInto never sets it, so SQLite assigns it on insert.
     */
    protected static String BillDataReadingID = "BillDataReadingID";
    /**
     * Text column holding the related bill record id; no foreign key ties it to BillData, so
     * SQLite does not check that the id exists.
     */
    protected static String BillDataReading_BillDataID = "BillDataReading_BillDataID";
    protected static String BillDataReading_BYear = "BillDataReadingBYear";
    protected static String BillDataReading_BMonth = "BillDataReadingBMonth";
    protected static String BillDataReading_ConID = "BillDataReadingConID";
    protected static String BillDataReading_AcctNo = "BillDataReadingAcctNo";
    protected static String BillDataReading_MeterNo = "BillDataReadingMeterNo";
    protected static String BillDataReading_Circle = "BillDataReadingCircle";
    /**
     * The column is BillDataReadingDivision while the model field is BillDataReading_Division;
     * addRecordInto maps one onto the other.
     */
    protected static String BillDataReading_Division = "BillDataReadingDivision";
    protected static String BillDataReading_SubDivID = "BillDataReadingSubDivID";
    protected static String BillDataReading_SectionID = "BillDataReadingSectionID";
    protected static String BillDataReading_MRU = "BillDataReadingMRU";
    protected static String BillDataReading_MStatus = "BillDataReadingMStatus";
    protected static String BillDataReading_TeleNo1 = "BillDataReadingTeleNo1";
    protected static String BillDataReading_BillAdd1 = "BillDataReadingBillAdd1";
    protected static String BillDataReading_BillAdd2 = "BillDataReadingBillAdd2";
    protected static String BillDataReading_BillAdd3 = "BillDataReadingBillAdd3";
    protected static String BillDataReading_CFName = "BillDataReadingCFName";
    protected static String BillDataReading_CMName = "BillDataReadingCMName";
    protected static String BillDataReading_CFaHuName = "BillDataReadingCFaHuName";
    protected static String BillDataReading_AadhaarPhoto = "BillDataReadingAadhaarPhoto";
    protected static String BillDataReading_CreatedBy = "BillDataReadingCreatedBy";
    protected static String BillDataReading_ReadingMRU = "BillDataReadingReadingMRU";
    protected static String BillDataReading_MRStatus = "BillDataReadingMRStatus";
    protected static String BillDataReading_MRStatusOther = "BillDataReadingMRStatusOther";
    protected static String BillDataReading_MeterReading = "BillDataReadingMeterReading";
    protected static String BillDataReading_Photo = "BillDataReadingPhoto";
    /**
     * Flag columns like this one are TEXT, so their values are stored as strings.
     */
    protected static String BillDataReading_IsDone = "BillDataReadingIsDone";
    protected static String BillDataReading_SequenceNo = "BillDataReadingSequenceNo";
    protected static String BillDataReading_IsMobileNoVerify = "BillDataReadingIsMobileNoVerify";
    protected static String BillDataReading_IsMeterNoVerify = "BillDataReadingIsMeterNoVerify";
    protected static String BillDataReading_IsAddress1Verify = "BillDataReadingIsAddress1Verify";
    /**
     * addRecordInto always writes "0" here, whatever the model holds.
     */
    protected static String BillDataReading_IsUpload = "BillDataReadingIsUpload";

    /* BillDataReading Table */

    /* BillData Table */
    protected static String BillData_Table = "BillData";
    protected static String BillDataID = "BillDataID";

    protected static String BYear = "BYear";
    protected static String BMonth = "BMonth";

    protected static String ConID = "ConID";
    /**
     * The field is MeterNO but the column is MeterNo; SQLite treats column names without regard to
     * case.
     */
    protected static String MeterNO = "MeterNo";
    protected static String AcctNo = "AcctNo";

    protected static String Circle = "Circle";
    protected static String Division = "Division";
    protected static String SubDivID = "SubDivID";
    protected static String SectionID = "SectionID";
    protected static String MRUName = "MRUName";
    protected static String MStatus = "MStatus";

    protected static String TeleNo1 = "TeleNo1";
    protected static String BillAdd1 = "BillAdd1";
    protected static String BillAdd2 = "BillAdd2";
    protected static String BillAdd3 = "BillAdd3";
    protected static String CFName = "CFName";
    protected static String CMName = "CMName";
    protected static String CLName = "CLName";
    protected static String CFaHuName = "CFaHuName";

    /**
     * CreatedDate is a TEXT column, so dates are kept as whatever string is written.
     */
    protected static String CreatedDate = "CreatedDate";
    protected static String CreatedBy = "CreatedBy";

    protected static String IsUpload = "IsUpload";
    /* BillData Table */

    /* Tables */

    /**
     * Constructor
     */
    public DataBaseHandler(Context context) {
        // Every subclass passes through here, so all of them open the same file at the same
        // version, and SQLiteOpenHelper decides on first open whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One try covers all five statements; if one throws, the tables after it are not created
        // and the error is only printed, yet onCreate still returns normally, so the helper
        // records the new version and the missing tables wait until a later upgrade reruns these
        // statements.
        try {
//      Tables Create
            String CREATE_MRU_TABLE = "CREATE TABLE IF NOT EXISTS " + MRU_Table + " ("
                    + MRU_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + MRU_NAME + " TEXT )";

            String CREATE_MRStatus_TABLE = "CREATE TABLE IF NOT EXISTS " + MRStatus_Table + " ("
                    + MRStatus_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + MRStatus_NAME + " TEXT )";

            String CREATE_MRStatusOther_TABLE = "CREATE TABLE IF NOT EXISTS " + MRStatusOther_Table + " ("
                    + MRStatusOther_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + MRStatusOther_NAME + " TEXT )";

            // Reading records copy the bill fields and add reading, photo, status and verify
            // columns; all are TEXT, so any string, or null, is accepted.
            String CREATE_BillReading_TABLE = "CREATE TABLE IF NOT EXISTS " + BillDataReading_Table + " ("
                    + BillDataReadingID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + BillDataReading_BillDataID + " TEXT,"
                    + BillDataReading_BYear + " TEXT,"
                    + BillDataReading_BMonth + " TEXT,"
                    + BillDataReading_ConID + " TEXT,"
                    + BillDataReading_AcctNo + " TEXT,"
                    + BillDataReading_MeterNo + " TEXT,"
                    + BillDataReading_Circle + " TEXT,"
                    + BillDataReading_Division + " TEXT,"
                    + BillDataReading_SubDivID + " TEXT,"
                    + BillDataReading_SectionID + " TEXT,"
                    + BillDataReading_MRU + " TEXT,"
                    + BillDataReading_MStatus + " TEXT,"
                    + BillDataReading_TeleNo1 + " TEXT,"
                    + BillDataReading_BillAdd1 + " TEXT,"
                    + BillDataReading_BillAdd2 + " TEXT,"
                    + BillDataReading_BillAdd3 + " TEXT,"
                    + BillDataReading_CFName + " TEXT,"
                    + BillDataReading_CMName + " TEXT,"
                    + BillDataReading_CFaHuName + " TEXT,"
                    + BillDataReading_AadhaarPhoto + " TEXT,"
                    + BillDataReading_CreatedBy + " TEXT,"
                    + BillDataReading_ReadingMRU + " TEXT,"
                    + BillDataReading_MRStatus + " TEXT,"
                    + BillDataReading_MRStatusOther + " TEXT,"
                    + BillDataReading_MeterReading + " TEXT,"
                    + BillDataReading_Photo + " TEXT,"
                    + BillDataReading_IsDone + " TEXT,"
                    + BillDataReading_SequenceNo + " TEXT,"
                    + BillDataReading_IsMobileNoVerify + " TEXT,"
                    + BillDataReading_IsMeterNoVerify + " TEXT,"
                    + BillDataReading_IsAddress1Verify + " TEXT,"
                    + BillDataReading_IsUpload + " Text )";

            // Bill data rows keep consumer, address and location fields as text, keyed by their
            // own AUTOINCREMENT id.
            String CREATE_BillData_TABLE = "CREATE TABLE IF NOT EXISTS " + BillData_Table + " ("
                    + BillDataID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + BYear + " TEXT,"
                    + BMonth + " TEXT,"
                    + ConID + " TEXT,"
                    + AcctNo + " TEXT,"
                    + MeterNO + " TEXT,"
                    + Circle + " TEXT,"
                    + Division + " TEXT,"
                    + SubDivID + " TEXT,"
                    + BillDataReading_SubDivID + " TEXT,"
                    + SectionID + " TEXT,"
                    + MRUName + " TEXT,"
                    + MStatus + " TEXT,"
                    + TeleNo1 + " TEXT,"
                    + BillAdd1 + " TEXT,"
                    + BillAdd2 + " TEXT,"
                    + BillAdd3 + " TEXT,"
                    + CFName + " TEXT,"
                    + CMName + " TEXT,"
                    + CLName + " TEXT,"
                    + CFaHuName + " TEXT,"
                    + CreatedDate + " TEXT,"
                    + CreatedBy + " TEXT,"
                    + IsUpload + " Text )";
//      Tables Create

//      Table Execution
            db.execSQL(CREATE_MRU_TABLE);
            // Creation order does not matter here because no table references another.
            db.execSQL(CREATE_MRStatus_TABLE);
            db.execSQL(CREATE_MRStatusOther_TABLE);
            db.execSQL(CREATE_BillReading_TABLE);
            db.execSQL(CREATE_BillData_TABLE);
//      Table Execution
        } catch (Exception e) {
            // Errors are printed, not rethrown, so opening the database does not fail because of
            // schema creation.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reusing onCreate only adds missing tables; a table that already exists keeps its old
        // columns and rows, so a column added to a CREATE statement above reaches only fresh
        // installs.
        onCreate(db);
    }
}
