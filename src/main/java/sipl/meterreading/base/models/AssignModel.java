package sipl.meterreading.base.models;

/**
 * Pairs a user name with a checked flag; neither field is validated.
 */
public class AssignModel {
    public String UserName;
    public boolean isChecked;
}
