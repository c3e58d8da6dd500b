/*
 * Gates app start on a version check. It posts the token to GetAndroidVersion and compares the
 * returned AndroidVersion with the installed versionName, ignoring case. On a match, nextActivity
 * waits two seconds and then opens the dashboard or the login screen, depending on SharedPrefs.
 * Otherwise it offers an update that opens the store listing. An Error entry in the reply shows a
 * dialog whose button closes the splash screen.
 */
package sipl.meterreading.base.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import sipl.meterreading.R;
import sipl.meterreading.base.SharedPrefs.SharedPrefs;
import sipl.meterreading.base.models.MRUModel;
import sipl.meterreading.base.sqlite.DataBaseHandlerInsert;
import sipl.meterreading.base.sqlite.DataBaseHandlerSelect;
import sipl.meterreading.base.utils.CustomAlertDialog;
import sipl.meterreading.base.utils.CustomNetworkConnectivity;
import sipl.meterreading.base.utils.CustomProgressDialog;
import sipl.meterreading.base.utils.CustomVolley;

public class SplashActivity extends AppCompatActivity {
    public static final String TAG = "SplashActivity";
    List<MRUModel> list = new ArrayList<>();
    DataBaseHandlerInsert DBObjIns;
    DataBaseHandlerSelect DBObjSel;
    Dialog pd;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            // The progress dialog must exist before getAndroidVersion runs, which shows it while
            // the request is in flight.
            pd = CustomProgressDialog.getInstance().customProgressDialog(SplashActivity.this);
            DBObjSel = new DataBaseHandlerSelect(SplashActivity.this);
            DBObjIns = new DataBaseHandlerInsert(SplashActivity.this);
            getAndroidVersion();
        } catch (Exception e) {
            // Any setup failure is reported in the exception dialog, and no version check follows.
            CustomAlertDialog.getInstance().customExceptionDialog(SplashActivity.this, e.getMessage());
        }
    }

    public void nextActivity() {
        // The Handler is created on the main thread, so the runnable runs there 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Opens DashBoardActivity when getSharedPrefsExiistance returns true, and
                // LoginActivity otherwise. finish() removes the splash from the back stack either
                // way.
                if (SharedPrefs.getSharedPrefsExiistance(SplashActivity.this)){
                    Intent intent = new Intent(SplashActivity.this, DashBoardActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 2000);
    }

    private String getVersionName() {
        String v = "";
        try {
            v = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }

    public void getAndroidVersion() {
        // Without a connection only the network dialog appears, and nextActivity is never reached.
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(SplashActivity.this)) {
            HashMap<String, String> stringStringHashMap = new HashMap<>();
            stringStringHashMap.put("Token", "YOUR_API_TOKEN");
            if (pd != null) {
                pd.show();
            }
            CustomVolley.getInstance().getVolley(SplashActivity.this, "https://meter-service.example/api/AndroidApi/GetAndroidVersion", stringStringHashMap, TAG,
                    new CustomVolley.IRequestCallbacks() {
                        @Override
                        public void onStringResponse(String response) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // A null or empty reply dismisses the dialog and does nothing else, so
                            // the splash stays up.
                            if (response != null && !response.isEmpty()) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    // Only element 0 is checked. An empty array throws
                                    // JSONException, which goes to the exception dialog.
                                    if (jsonArray.getJSONObject(0).has("Error")) {
                                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(SplashActivity.this, "Login Status", jsonArray.getJSONObject(0).getString("Error"), false, null, null, "ok", new CustomAlertDialog.CustomClickListener() {
                                            @Override
                                            public void onCustomClick() {
                                                // Closing on "ok" means an Error reply never leads
                                                // past the splash.
                                                finish();
                                            }
                                        });
                                        alertDialog.show();
                                        return;
                                    }
                                    // This is a plain text match with no ordering. For example,
                                    // server "1.2" and installed "1.2" proceed, while "1.3"
                                    // against "1.2", or the reverse, both show the update prompt.
                                    if (jsonArray.getJSONObject(0).getString("AndroidVersion").equalsIgnoreCase(getVersionName())) {
                                        nextActivity();
                                    } else {
                                        // The CANCEL listener does nothing, so after cancelling
                                        // the splash stays and nextActivity is not called.
                                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(SplashActivity.this, "Android Version", "New App version is available at Play Store", true, "CANCEL", new CustomAlertDialog.CustomClickListener() {
                                            @Override
                                            public void onCustomClick() {

                                            }
                                        }, "UPDATE", new CustomAlertDialog.CustomClickListener() {
                                            @Override
                                            public void onCustomClick() {
                                                final String appPackageName = getPackageName();
                                                Intent browse = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + appPackageName));
                                                browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(browse);
                                                finish();
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    CustomAlertDialog.getInstance().customExceptionDialog(SplashActivity.this, e.getMessage());
                                }

                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error dialog appears only when the progress dialog is still
                            // showing.
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                                CustomAlertDialog.getInstance().customExceptionDialog(SplashActivity.this, error.getMessage());
                            }
                        }
                    });
        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(SplashActivity.this);
        }
    }
}
