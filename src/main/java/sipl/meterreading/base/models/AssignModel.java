package sipl.meterreading.base.models;

/**
 * Pairs an MRU name with a checked flag; neither field is validated.
 */
public class AssignModel {
    public String MruName;
    public boolean isChecked;
}
