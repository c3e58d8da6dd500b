/*
 * Builds AlertDialogs from plain strings and optional callbacks through one lazily created shared
 * instance. customAlertDialog assembles the dialog and returns it, while customExceptionDialog and
 * customNetworkDialog fill in fixed titles and messages and show the dialog at once. Every button
 * is wired through onClick, which turns a CustomClickListener into the platform listener and skips
 * a null one. As a result, a button with no listener only closes the dialog.
 */
package sipl.meterreading.base.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's message dialogs. A button is added only when its text is given.
 */
public class CustomAlertDialog {
    /**
     * Created on the first getInstance call. The class keeps no other state, so the one instance
     * can serve any number of contexts.
     */
    private static CustomAlertDialog instance;

    public interface CustomClickListener {
        void onCustomClick();
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized CustomAlertDialog getInstance() {
        if (instance == null) {
            instance = new CustomAlertDialog();
        }
        return instance;
    }

    /**
     * Returns the dialog unshown; the caller shows it.
     */
    public AlertDialog customAlertDialog(Context context, String title, String message, boolean cancelable,
                                         String negativeText, CustomClickListener negativeListener,
                                         String positiveText, CustomClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, onClick(negativeListener));
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, onClick(positiveListener));
        }
        return builder.create();
    }

    public void customExceptionDialog(Context context, String message) {
        // A null negative text means only the positive "ok" button is built. Its null listener
        // makes pressing it just dismiss the dialog.
        customAlertDialog(context, "Error", message, true, null, null, "ok", null).show();
    }

    public void customNetworkDialog(Context context) {
        customAlertDialog(context, "No Internet Connection", "Please check your internet connection and try again.", true, null, null, "ok", null).show();
    }

    /**
     * The which argument is ignored, so the wrapper runs the same callback whichever button it is
     * attached to.
     */
    private static DialogInterface.OnClickListener onClick(final CustomClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCustomClick();
                }
            }
        };
    }
}
