/*
 * Carries one meter-reading record as public string fields, one per column of the reading table,
 * which DataBaseHandlerInsert copies into a row field by field. Every value, including flags and
 * numbers, is held as text, and BillDataReadingIsUpload is not read there because insert always
 * stores "0".
 */
package sipl.meterreading.base.models;

public class BillDataReadingModel {
    public String BillDataReading_BillDataID, BillDataReadingID,
            BillDataReadingBYear,BillDataReadingBMonth, BillDataReadingConID, BillDataReadingAcctNo,
            BillDataReadingMeterNo, BillDataReadingCircle,BillDataReading_Division,
            BillDataReadingSubDivID, BillDataReadingSectionID,BillDataReadingMRU, BillDataReadingMStatus,
            BillDataReadingTeleNo1, BillDataReadingBillAdd1, BillDataReadingBillAdd2,BillDataReadingBillAdd3,
            BillDataReadingCFName, BillDataReadingCMName, BillDataReadingCFaHuName, BillDataReadingAadhaarPhoto,
            BillDataReadingCreatedBy,BillDataReadingReadingMRU, BillDataReadingMRStatus, BillDataReadingMRStatusOther,
            BillDataReadingMeterReading, BillDataReadingPhoto, BillDataReadingIsDone,BillDataReadingSequenceNo,
            BillDataReadingIsMobileNoVerify, BillDataReadingIsMeterNoVerify, BillDataReadingIsAddress1Verify, BillDataReadingIsUpload;

}
