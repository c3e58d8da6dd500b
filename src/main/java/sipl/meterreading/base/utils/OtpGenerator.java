package sipl.meterreading.base.utils;

import java.security.SecureRandom;

public class OtpGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A fresh 6-digit OTP; SMSReceiver reads the last 6 characters of the text that carries it.
     */
    public static String getRandomOTPNumber() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }
}
