/*
 * Holds one meter status name, stored in the status table.
 */
package sipl.meterreading.base.models;

public class MRStatusModel {
    public String MrStatus;
}
