package sipl.meterreading;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import sipl.meterreading.base.activity.DashBoardActivity;
import sipl.meterreading.base.activity.LoginActivity;
import sipl.meterreading.base.activity.OTPVerificationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as its user does, against the API stand-in that the JVM reaches as its proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String ADMIN = "9000000001";
    static final String READER = "9000000003";

    @Before
    public void startApi() throws Exception {
        ApiServer.start();
    }

    /** Starts a screen with the intent that opens it and lets it load. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Start.settle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /** Opens the screen that the given one started, as Android would, and checks which it is. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(expected, next);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Start.settle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        Start.settle();
    }

    static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        Start.settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the screen's WebView would run the scripts of the HTML the server sent. */
    static boolean scriptsRun(Activity activity) {
        return ((WebView) activity.findViewById(R.id.webview)).getSettings().getJavaScriptEnabled();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The showing dialog with this message. On a machine without Play services, as here, the SMS
     * Retriever shows its own dialog beside the app's.
     */
    static Dialog dialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && view != null && view.getText().toString().equals(message)) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog says: " + message);
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE) of a dialog. */
    static void press(Dialog dialog, int which) {
        Button button = dialog instanceof AlertDialog
                ? ((AlertDialog) dialog).getButton(which) : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        Start.settle();
    }

    /** Picks an item of a spinner by its text and lets the screen react. */
    static void choose(Activity activity, int spinnerId, String item) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                Start.settle();
                return;
            }
        }
        throw new AssertionError(item + " not in " + items(activity, spinnerId));
    }

    static List<String> items(Activity activity, int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /** The rows, header first, of the table that the screen put in R.id.linearLayout. */
    static List<List<TextView>> table(Activity activity) {
        ViewGroup holder = activity.findViewById(R.id.linearLayout);
        ViewGroup table = (ViewGroup) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
        List<List<TextView>> rows = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            List<TextView> cells = new ArrayList<>();
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c) instanceof TextView) {
                    cells.add((TextView) row.getChildAt(c));
                }
            }
            rows.add(cells);
        }
        return rows;
    }

    /** Taps the cell showing cellText in the row that has a cell showing rowText. */
    static void tapCell(Activity activity, String rowText, String cellText) {
        for (List<TextView> row : table(activity)) {
            List<String> texts = new ArrayList<>();
            for (TextView cell : row) {
                texts.add(cell.getText().toString());
            }
            if (texts.contains(rowText) && texts.contains(cellText)) {
                row.get(texts.indexOf(cellText)).performClick();
                Start.settle();
                return;
            }
        }
        throw new AssertionError("no " + cellText + " in the row of " + rowText);
    }

    /** Waits, running the main looper, for work that is not a web API call (a download). */
    static void settleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Start.settle();
        }
    }

    /** Sends the number from the login screen and opens the OTP screen that it leads to. */
    static OTPVerificationActivity otpScreen(String mobile) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.txt_mobile_number, mobile);
        click(login, R.id.btn_submit);
        return follow(login, OTPVerificationActivity.class);
    }

    /** Logs in through the login and OTP screens with the OTP that the stand-in sent by SMS. */
    static DashBoardActivity login(String mobile) {
        OTPVerificationActivity otp = otpScreen(mobile);
        String sms = ApiServer.lastSms();
        type(otp, R.id.txt_otp, sms.substring(sms.length() - 6));
        click(otp, R.id.btn_verify);
        return follow(otp, DashBoardActivity.class);
    }
}
