/*
 * Groups a list row's values as public strings, without any validation.
 */
package sipl.meterreading.base.models;

public class PendingListModel {
    public String TotalRecords,CFName,
            ConID, TeleNo1,BillAdd1,MStatus,MRU1,MeterNo,RowName,View,Responese,SectionID,MruName,PageSize;
}
