/*
 * Takes a mobile number, starts the Play services SMS Retriever and sends a login request carrying
 * an OTP generated on the device. On submit, a non-empty number runs startSmsRecierver and then
 * getLogin, which posts the number, token, OTP and call type through CustomVolley. If the first
 * response object has Status "true" and Msg "Success", OTPVerificationActivity opens with the
 * trimmed number and this screen finishes. An "Error" key shows a dialog whose button closes the
 * activity, and any other status shows a dialog that can be dismissed. The screen also shows the
 * app version and opens a web page when the designed-by label is tapped.
 */
package sipl.meterreading.base.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.meterreading.R;
import sipl.meterreading.base.utils.CustomAlertDialog;
import sipl.meterreading.base.utils.CustomNetworkConnectivity;
import sipl.meterreading.base.utils.CustomProgressDialog;
import sipl.meterreading.base.utils.CustomVolley;
import sipl.meterreading.base.utils.OtpGenerator;

public class LoginActivity extends AppCompatActivity {
    public static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Holds the latest login dialog so that its own click listener can reach it and dismiss it.
     */
    AlertDialog alertDialog;
    EditText txt_mobile_number;
    Button btn_submit;
    Dialog pd;
    TextView txtAppVersion, tv_designedBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        try {
            // View lookup has to come first, because setOnClickListener and setText use those
            // fields.
            atttachID();
            setOnClickListener();
            setText();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * attch ids
     */
    private void atttachID() {
        pd = CustomProgressDialog.getInstance().customProgressDialog(this);
        btn_submit = findViewById(R.id.btn_submit);
        txt_mobile_number = findViewById(R.id.txt_mobile_number);
        txtAppVersion = findViewById(R.id.txtAppVersion);
        tv_designedBy = findViewById(R.id.tv_designedBy);
    }

    /**
     * click events
     */
    public void setOnClickListener() {

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The check uses the untrimmed text, so a number made only of spaces passes.
                    // The request sends the untrimmed text and the next screen gets the trimmed
                    // one.
                    if (!txt_mobile_number.getText().toString().isEmpty()) {
                       // The retriever starts before the request, so it is already listening when
                       // the server's SMS can arrive.
                       startSmsRecierver();
                        getLogin();
                    } else {
                        Toast.makeText(LoginActivity.this, "Please Enter Mobile No.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
        tv_designedBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any app that handles ACTION_VIEW opens the page, and a failure such as no
                    // handler is swallowed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maker.example/"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
    }

    public void setText() {
        try {
            // versionName comes from the package manager. If the lookup fails the error is only
            // logged and the label keeps its layout text.
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            txtAppVersion.setText("App Version-" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error", e.getMessage());
        }
    }
    /**
     * start sms receicer
     */
    private void startSmsRecierver() {
        SmsRetrieverClient client = SmsRetriever.getClient(LoginActivity.this);

        Task<Void> task = client.startSmsRetriever();
        // The outcome is only reported by a toast, and getLogin runs whether or not listening
        // started.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(LoginActivity.this, "Sucess Add listener", Toast.LENGTH_SHORT).show();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(LoginActivity.this, "Fail Add listener", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Send the login request with a generated OTP
     */
    public void getLogin() {
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {
            HashMap<String, String> hashMap = new HashMap<>();
            // The OTP is generated here and sent to the server. Only the mobile number, not the
            // OTP, is passed to OTPVerificationActivity.
            String otp = OtpGenerator.getRandomOTPNumber();
            hashMap.put("MobileNumber", txt_mobile_number.getText().toString());
            hashMap.put("Token", "YOUR_API_TOKEN");
            hashMap.put("OTPNumber", otp);
            hashMap.put("CallType", "1");
            if (pd != null)
                pd.show();
            CustomVolley.getInstance().getVolley(LoginActivity.this, "https://beta.maker.example/meterapp/api/AndroidApi/Login", hashMap, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Server errors show a dialog whose ok button finishes the whole login
                            // activity.
                            if (jsonArray.getJSONObject(0).has("Error")) {
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(LoginActivity.this, "Login Status", jsonArray.getJSONObject(0).getString("Error"), false, null, null, "ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        finish();
                                    }
                                });
                                alertDialog.show();
                                return;
                            }
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // getString makes SMSFormat, Status and Msg required, so a missing key
                            // throws and the exception dialog appears instead.
                            jsonObject.getString("SMSFormat");
                            String status = jsonObject.getString("Status");
                            String msg = jsonObject.getString("Msg");
                            // Both checks ignore case, so "TRUE" and "success" are also accepted.
                            if (status.equalsIgnoreCase("true") && msg.equalsIgnoreCase("Success")) {
                                Intent intent = new Intent(LoginActivity.this, OTPVerificationActivity.class);
                                intent.putExtra("MobileNo", txt_mobile_number.getText().toString().trim());
                                startActivity(intent);
                                // Finishing after startActivity keeps the login screen off the
                                // back stack. The toast still shows because it was already queued
                                // with this context.
                                finish();
                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(LoginActivity.this, "Login Status", msg, false, null, null, "ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            CustomAlertDialog.getInstance().customExceptionDialog(LoginActivity.this, ex.getMessage());
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The error dialog appears only when the progress dialog was still showing,
                    // and otherwise the failure passes silently.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                        CustomAlertDialog.getInstance().customExceptionDialog(LoginActivity.this, volleyError.getMessage());
                    }
                }
            });
        } else {
            // When offline no request is sent, but the SMS retriever has already been started by
            // the submit handler.
            CustomAlertDialog.getInstance().customNetworkDialog(this);
        }
    }
}
