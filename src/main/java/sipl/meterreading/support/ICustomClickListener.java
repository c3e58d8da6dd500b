/*
 * A no-argument callback run when a dialog button is pressed.
 */
package sipl.meterreading.support;

public interface ICustomClickListener {
    void onClick();
}
