/*
 * Listens for incoming SMS broadcasts, rebuilds each message from its PDUs, and when the sender
 * address contains a fixed tag passes the last six characters of the joined text to the OTP
 * verification screen, but only if getInstance returns one. Any failure while parsing is caught
 * and logged, so a malformed or short message is dropped without reaching the screen.
 */
package sipl.meterreading.base.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import sipl.meterreading.base.activity.OTPVerificationActivity;

public class SMSReceiver extends BroadcastReceiver {
    String OTPNumber = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            // Fetching the SMS message passed in from the intent
            Bundle extras = intent.getExtras();
            if (extras != null) {
                try {
                    Object[] pdus = (Object[]) extras.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    String strmsgBody = "";
                    for (int i = 0; i < messages.length; i++) {
                        // API 23 and later decode each PDU with the format extra from the same
                        // bundle; older levels use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String format = extras.getString("format");
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                        } else {
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        String strmessage = messages[i].getOriginatingAddress();
                        // A long text comes as several PDUs; their bodies are joined in order.
                        strmsgBody += messages[i].getMessageBody();
                        // Checking only on the last PDU means the body is complete before the OTP
                        // is cut; e.g. a two-part text triggers when i is 1, after both bodies are
                        // joined.
                        if (strmessage.contains("SIPLDB") && i == messages.length - 1) {
                            // The OTP is the last six characters of the whole message body
                            int length = strmsgBody.length();
                            // A body shorter than six characters makes substring throw, which the
                            // catch below absorbs.
                            OTPNumber = strmsgBody.substring(length - 6, length);
                            if (OTPVerificationActivity.getInstance() != null)
                                OTPVerificationActivity.getInstance().setOTPNumber(OTPNumber);
                        }
                    }
                } catch (Exception e) {
                    Log.d("SMSListener", e.getMessage());
                }
            }
        }
    }
}
