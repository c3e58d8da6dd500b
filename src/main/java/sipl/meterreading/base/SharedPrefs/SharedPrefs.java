/*
 * Reads and clears two private preference files, "LoginCredentials" and "MRUCredentials", opening
 * the file through the given Context on every call. The presence checks look only for the
 * "Initialized" key, so a file holding other keys but not that one counts as absent. The string
 * getters return an empty string when their key is missing.
 */
package sipl.meterreading.base.SharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    // User Login Method

    public static boolean getSharedPrefsExiistance(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        // True only when "Initialized" is stored in the login file; the values of other keys are
        // not looked at.
        return sharedPref.contains("Initialized");
    }

    public static String getMobileNo(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        // A missing key gives "" rather than null, so callers can compare the result without a
        // null check.
        String moblieno = sharedPref.getString("MobileNo", "");
        return moblieno;
    }

    public static String getUserName(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        String userName = sharedPref.getString("UserName", "");
        return userName;
    }

    public static String getUserGroupName(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        String userGroupName = sharedPref.getString("UserGroupName", "");
        return userGroupName;
    }


    //MRU Method
    public static boolean getSharedPrefsExiistanceMRU(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("MRUCredentials", Context.MODE_PRIVATE);
        return sharedPref.contains("Initialized");
    }

    public static String getMRU(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("MRUCredentials", Context.MODE_PRIVATE);
        String mru = sharedPref.getString("MRU", "");
        return mru;
    }

    public static void removeSharedPref(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
        // commit() writes synchronously, so a read right after this sees an empty file; clearing
        // also drops "Initialized", which turns the presence check false.
        sharedPref.edit().clear().commit();
    }

    public static void removeSharedPrefMRU(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("MRUCredentials", Context.MODE_PRIVATE);
        // Same synchronous wipe for the MRU file, after which getSharedPrefsExiistanceMRU returns
        // false.
        sharedPref.edit().clear().commit();
    }

}
