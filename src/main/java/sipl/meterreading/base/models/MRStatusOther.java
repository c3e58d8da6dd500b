/*
 * Holds one name inserted into the MRStatusOther table's column.
 */
package sipl.meterreading.base.models;

public class MRStatusOther {
    public String MrStatusOther;
}
