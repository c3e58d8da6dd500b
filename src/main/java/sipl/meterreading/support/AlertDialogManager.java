/*
 * Holds one context and shows two-button Cancel/Ok dialogs through CustomAlertDialog, adapting
 * ICustomClickListener callbacks to that class's listener type.
 */
package sipl.meterreading.support;

import android.content.Context;

import sipl.meterreading.base.utils.CustomAlertDialog;

/**
 * Shows an Ok/Cancel dialog; a null listener makes its button only close the dialog.
 */
public class AlertDialogManager {
    private final Context context;

    public AlertDialogManager(Context context) {
        this.context = context;
    }

    /**
     * The positive listener comes before the negative one here, but CustomAlertDialog takes the
     * negative button first. The two wrappers below therefore put each callback back on its own
     * button.
     */
    public void showDialog(String title, String message, boolean cancelable, final ICustomClickListener positive, final ICustomClickListener negative) {
        CustomAlertDialog.getInstance().customAlertDialog(context, title, message, cancelable,
                "Cancel", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        if (negative != null) {
                            negative.onClick();
                        }
                    }
                }, "Ok", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        if (positive != null) {
                            positive.onClick();
                        }
                    }
                }).show();
    }
}
