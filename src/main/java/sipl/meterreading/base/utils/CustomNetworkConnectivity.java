/*
 * Reports, through a shared lazily created instance, whether the device has a connected active
 * network. It asks the ConnectivityManager on every call and keeps no cached answer.
 */
package sipl.meterreading.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CustomNetworkConnectivity {
    private static CustomNetworkConnectivity instance;

    public static synchronized CustomNetworkConnectivity getInstance() {
        if (instance == null) {
            instance = new CustomNetworkConnectivity();
        }
        return instance;
    }

    /**
     * True when the active network is connected.
     */
    public boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service and no active network both count as offline, so the method
        // returns false rather than throwing.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
