/*
 * Holds an MRU name and id; only the name is stored.
 */
package sipl.meterreading.base.models;

public class MRUModel {
    public String MruName, MRUID;
}
