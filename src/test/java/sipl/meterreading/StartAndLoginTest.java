/*
 * Drives the app's start, login and OTP screens under Robolectric against ApiServer, which answers
 * the app's API calls from a data file and records the text of each OTP SMS it would send. Each
 * test opens an activity, acts on its views through AppTest's helpers and checks the toast, dialog
 * or next activity that follows. ApiServer.lastSms() is how a test learns the OTP the app sent,
 * and the SMS's last six characters are typed back as the code. Some tests first change what the
 * app sees: the installed version name, the active network, or the data file through api.stub.data
 * and a new ApiServer.start(). receiveSms builds a raw SMS PDU, so the app's SMS path can be
 * driven without a radio.
 */
package sipl.meterreading;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import apistub.ApiServer;
import sipl.meterreading.base.activity.DashBoardActivity;
import sipl.meterreading.base.activity.LoginActivity;
import sipl.meterreading.base.activity.OTPVerificationActivity;
import sipl.meterreading.base.activity.SplashActivity;
import sipl.meterreading.base.sqlite.DataBaseHandlerSelect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start and version check, J2 login, J3 OTP, J4 OTP by SMS; the network dialog. */
public class StartAndLoginTest extends AppTest {
    /**
     * Opens the splash as the launcher would, then advances the main looper's clock by two
     * seconds, so work the splash posts with a delay up to that long has run before the caller
     * looks at the result.
     */
    private static SplashActivity launch() {
        SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void launcherOpensLoginThenTheDashboardOnceLoggedIn() {
        // The first launch, with nobody logged in, reaches login; after login(READER) a new launch
        // goes straight to the dashboard, so the login must outlive the activities that made it.
        follow(launch(), LoginActivity.class);
        login(READER);
        follow(launch(), DashBoardActivity.class);
    }

    @Test
    public void olderAppOffersTheUpdateInsteadOfGoingOn() {
        Context app = RuntimeEnvironment.getApplication();
        // The test relies on the data file's AppVersion, which GetAndroidVersion returns, being
        // newer than this 0.9.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        SplashActivity splash = launch();
        press(dialog("New App version is available at Play Store"), DialogInterface.BUTTON_POSITIVE);
        // The positive button must start a VIEW intent on the market URI for this package rather
        // than the next screen.
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=sipl.meterreading", market.getDataString());
    }

    @Test
    public void mobileNumberSendsAnOtpAndOpensTheOtpScreen() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_submit);
        assertEquals("Please Enter Mobile No.", toast());

        type(login, R.id.txt_mobile_number, "9999999999");
        click(login, R.id.btn_submit);
        // ApiServer's Login with CallType 1 answers Status false for a number missing from Users
        // and sets no SMS, so lastSms() is still the null that load() left.
        dialog("Mobile No. is not registered.");
        assertNull(ApiServer.lastSms());

        type(login, R.id.txt_mobile_number, READER);
        click(login, R.id.btn_submit);
        OTPVerificationActivity otp = follow(login, OTPVerificationActivity.class);
        assertEquals("(" + READER + ")", text(otp, R.id.tv_mobile_no));
        // ApiServer builds the SMS as a greeting that ends in "is " plus the OTP the app sent, so
        // this checks that the app sent a six-digit code.
        assertTrue(ApiServer.lastSms().matches(".* is \\d{6}"));
    }

    @Test
    public void rightOtpStoresTheLoginAndStatusesOnEveryLogin() {
        // Logging in twice checks that the second login still leaves the preferences and both
        // status lists as asserted below.
        login(READER);
        DashBoardActivity dashboard = login(READER);
        SharedPreferences saved = dashboard.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        assertEquals("U003", saved.getString("MobileNo", null));
        assertEquals("Sunil Yadav", saved.getString("UserName", null));
        assertEquals("Meter Reader", saved.getString("UserGroupName", null));
        DataBaseHandlerSelect db = new DataBaseHandlerSelect(dashboard);
        // These come from BindMRStatus, which lists the data file's MRStatus array, and
        // BindMRStatusList, which answers MRStatusOthers only when the app asks with the status
        // "Others".
        assertEquals("[Ok, Door Locked, Meter Defective, Others]", db.GetMeterUStatus().toString());
        assertEquals("[Meter Burnt, Meter Missing, Display Faded]", db.GetMeterUStatusOther().toString());
    }

    @Test
    public void wrongOtpIsRefusedAndResendAfterTheCountdownSendsANewOne() {
        OTPVerificationActivity otp = otpScreen(READER);
        String first = ApiServer.lastSms();
        // A fixed wrong code: ApiServer accepts only the OTP stored for this number by the last
        // CallType 1 call.
        type(otp, R.id.txt_otp, "000000");
        click(otp, R.id.btn_verify);
        dialog("Invalid OTP.");
        assertFalse(otp.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE).contains("Initialized"));

        // The resend button is hidden while the countdown runs; 45 seconds of looper time is taken
        // to be past its end.
        assertFalse(shown(otp, R.id.btn_resend));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertTrue(shown(otp, R.id.btn_resend));
        // Resend calls Login with CallType 1 again, which replaces the stored OTP and lastSms, so
        // a different text shows that a new code was sent.
        click(otp, R.id.btn_resend);
        String second = ApiServer.lastSms();
        assertNotEquals(first, second);
        type(otp, R.id.txt_otp, second.substring(second.length() - 6));
        click(otp, R.id.btn_verify);
        follow(otp, DashBoardActivity.class);
    }

    @Test
    public void statusListsThatFailToLoadAfterTheOtpAreReported() throws Exception {
        // The real data file's path is kept so the finally block can put the property back.
        String dataFile = System.getProperty("api.stub.data");
        String data = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        Path broken = Files.createTempFile("meter-data", ".json");
        try {
            System.setProperty("api.stub.data", broken.toString());
            // Each pass breaks one array by renaming its key. The pattern includes the closing
            // quote, colon, space and bracket, so "MRStatus" does not also hit "MRStatusOthers";
            // it must match the data file's spacing exactly, or nothing is broken.
            for (String list : new String[]{"\"MRStatus\": [", "\"MRStatusOthers\": ["}) {
                // Each write starts from the untouched text, so only one list is missing at a
                // time.
                Files.write(broken, data.replace(list, "\"Missing\": [").getBytes(StandardCharsets.UTF_8));
                // The property must be set before start(), because load() reads the path named
                // there; the server is already running, so this only reloads, clearing the stored
                // OTPs and lastSms, which is why the OTP screen is opened again. The lookup of the
                // missing key throws JSONException, which respond turns into a 404 reply.
                ApiServer.start(); // the stand-in now fails that list's call
                OTPVerificationActivity otp = otpScreen(READER);
                String sms = ApiServer.lastSms();
                type(otp, R.id.txt_otp, sms.substring(sms.length() - 6));
                click(otp, R.id.btn_verify);
                AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(error.isShowing());
                assertEquals("Error", shadowOf(error).getTitle().toString());
                // No next activity means the app stayed on the OTP screen instead of moving to the
                // dashboard.
                assertNull(shadowOf(otp).getNextStartedActivity());
            }
        } finally {
            // Restores the property so the next start() loads the real file again.
            System.setProperty("api.stub.data", dataFile);
            Files.delete(broken);
        }
    }

    @Test
    public void otpSmsFromTheSenderFillsTheOpenScreenAndVerifies() {
        OTPVerificationActivity otp = otpScreen(READER);
        String sms = ApiServer.lastSms();

        // A message from another sender, even with a six-digit code, must be ignored and leave the
        // field empty.
        receiveSms(otp, "ADBANK", "Your code is 123456");
        assertEquals("", text(otp, R.id.txt_otp));
        // The message from SMS_SENDER fills the field with the OTP; follow is reached without
        // pressing verify, so filling the field must itself start verification.
        receiveSms(otp, ApiServer.SMS_SENDER, sms);
        assertEquals(sms.substring(sms.length() - 6), text(otp, R.id.txt_otp));
        follow(otp, DashBoardActivity.class);
    }

    @Test
    public void withoutAConnectionTheNetworkDialogShowsInsteadOfACall() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        dialog("Please check your internet connection and try again.");
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Delivers an SMS_RECEIVED broadcast carrying a GSM SMS-DELIVER PDU. */
    private static void receiveSms(Context context, String sender, String body) {
        // Bytes go in SMS-DELIVER order: SMSC, first octet, originating address, protocol and
        // coding bytes, time stamp, then user data length and data.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        // For a six-character sender such as SIPLDB: 6 × 7 = 42 bits, and (42 + 3) / 4 = 11
        // semi-octets, which the 6 packed bytes from septets fill.
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric sender
        pdu.write(septets(sender), 0, septets(sender).length);
        pdu.write(new byte[]{0, 0, 0x62, 0x21, 0x71, 0x21, 0, 0, 0}, 0, 9); // PID, DCS, time stamp
        // The zero coding byte above selects the GSM 7-bit alphabet, so the user data length
        // counts septets, here the number of characters.
        pdu.write(body.length());
        pdu.write(septets(body), 0, septets(body).length);
        // These are the two extras an SMS_RECEIVED broadcast carries on the platform for
        // rebuilding the message from its PDUs.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        context.sendBroadcast(intent);
        Start.settle();
    }

    /** GSM 7-bit packing; the texts here use only characters that GSM and ASCII share. */
    private static byte[] septets(String text) {
        // Rounds n × 7 bits up to whole bytes; for six characters, (42 + 7) / 8 = 6.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // The low bits of character i go into the byte holding bit i × 7, shifted to its
            // offset there; the byte cast drops whatever spills past that byte.
            packed[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            // At offsets 0 and 1 the seven bits fit in one byte; from 2 up they cross into the
            // next, which gets the high bits. For i = 1 the offset is 7: the lowest bit lands on
            // top of byte 0 and the other six reach byte 1 through a shift of 1.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
