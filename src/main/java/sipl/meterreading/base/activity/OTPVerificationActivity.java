/*
 * Runs the OTP step of sign-in. It shows the mobile number passed in the intent, starts a
 * 45-second countdown before a resend is allowed, and sends the typed or injected OTP to the login
 * endpoint. On a successful check it stores the user details, clears two local status tables and
 * runs a chain of requests, getMeterStatus then getMeterStatusOther, that refills them before
 * opening the dashboard. Each request shares the one progress dialog `pd` and the `alertDialog`
 * field, and each link in the chain starts only from the previous one's success callback. A static
 * `instance` lets other code reach the live screen, for example to pass in a received OTP through
 * setOTPNumber.
 */
package sipl.meterreading.base.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.chaos.view.PinView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.meterreading.R;
import sipl.meterreading.base.SharedPrefs.SharedPrefs;
import sipl.meterreading.base.models.MRStatusModel;
import sipl.meterreading.base.models.MRStatusOther;
import sipl.meterreading.base.models.MRUModel;
import sipl.meterreading.base.sqlite.DataBaseHandlerDelete;
import sipl.meterreading.base.sqlite.DataBaseHandlerInsert;
import sipl.meterreading.base.utils.CustomAlertDialog;
import sipl.meterreading.base.utils.CustomNetworkConnectivity;
import sipl.meterreading.base.utils.CustomProgressDialog;
import sipl.meterreading.base.utils.CustomVolley;
import sipl.meterreading.base.utils.OtpGenerator;

public class OTPVerificationActivity extends AppCompatActivity  {

    /**
     * Tag passed with every Volley request made here; its value is LoginActivity's simple name.
     */
    public static final String TAG = LoginActivity.class.getSimpleName();
    TextView tv_mobile_no,lbl_countdown;
    Button btn_verify,btn_resend;
    PinView txt_otp;
    AlertDialog alertDialog;
    /**
     * One progress dialog, built once in atttachID, that every request shows and every callback
     * dismisses; it is only dismissed when it is still showing.
     */
    Dialog pd;
    /**
     * Stays empty when the intent carries no "MobileNo" extra, and is then sent as an empty
     * MobileNumber in both OTP requests.
     */
    String MobileNo = "";
    LinearLayout linear_resend_otp;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no OTP screen
     * is alive; callers must check for that.
     */
    private static OTPVerificationActivity instance;
    /**
     * Holders for rows parsed from the server; each response callback clears its list first so a
     * repeated call doesn't keep earlier rows.
     */
    List<MRUModel> list = new ArrayList<MRUModel>();
    List<MRStatusModel> listMr = new ArrayList<MRStatusModel>();
    List<MRStatusOther> mrStatusOtherList = new ArrayList<MRStatusOther>();

    public static OTPVerificationActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpverification);
        try {
            // Published before views are wired, so a caller reaching setOTPNumber during this
            // setup would hit views that are still null; the try/catch below turns such failures
            // into an exception dialog.
            instance = this;
            atttachID();
            setOnClickListener();


            // Both checks are needed because getStringExtra returns null when the extra is absent.
            if(getIntent() != null && getIntent().getStringExtra("MobileNo") != null){
                MobileNo =   getIntent().getStringExtra("MobileNo");

                tv_mobile_no.setText("("+MobileNo+")");
            }
            // The first countdown starts at once, so the resend button stays hidden for the first
            // 45 seconds after the screen opens.
            runCountdown();
        }catch (Exception e){
            CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this,e.getMessage());
        }


    }
    /**
     * Must run before setOnClickListener, which dereferences btn_verify and btn_resend found here.
     */
    public void atttachID(){
        pd = CustomProgressDialog.getInstance().customProgressDialog(this);
        btn_verify = findViewById(R.id.btn_verify);
        txt_otp = findViewById(R.id.txt_otp);
        tv_mobile_no = findViewById(R.id.tv_mobile_no);
        linear_resend_otp = findViewById(R.id.linear_resend_otp);
        btn_resend = findViewById(R.id.btn_resend);
        lbl_countdown = findViewById(R.id.lbl_countdown);
    }
    public void setOnClickListener(){

        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                // An empty pin only shows a toast; no request is made. The text is trimmed later
                // when sent, so an all-space entry passes this check.
                if(!txt_otp.getText().toString().isEmpty()){
                    getOTPVerified();
                }else {
                    Toast.makeText(OTPVerificationActivity.this, "Please Enter OTP No.", Toast.LENGTH_SHORT).show();

                }
                }catch (Exception e){
                    e.getMessage();
                }
            }
        });
        btn_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Restarting the countdown first hides the resend button immediately, so it
                    // cannot be tapped again while the request and the new 45 seconds run.
                    runCountdown();
                    getResendOTP();
                }catch (Exception e){
                    e.getMessage();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default handler already finishes the activity; the extra finish() keeps the same
        // outcome.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only clears the static reference if it still points at this object, so a newer screen
        // created before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
    /**
     * Fills the pin box and then clicks Verify through code, so an injected OTP passes the same
     * empty check and request as a typed one.
     */
    public void setOTPNumber(String msg){
        try {
            txt_otp.setText(msg);
            btn_verify.performClick();
        }catch (Exception e){
            e.getMessage();
        }

    }

    /**
     * Shows the countdown row and hides the resend button until the timer ends, when the two swap
     * back.
     */
    public void runCountdown(){
        linear_resend_otp.setVisibility(View.VISIBLE);
        btn_resend.setVisibility(View.GONE);
        // Each call creates a fresh timer of 45,000 ms ticking every 1,000 ms; earlier timers are
        // not cancelled and keep running to their own finish.
        new CountDownTimer(45000,1000){
            @Override
            public void onTick(long l) {
                // Integer division truncates, so 12,500 ms left shows "12" and the last tick under
                // 1,000 ms shows "0".
                lbl_countdown.setText(String.valueOf(l/1000));
            }

            @Override
            public void onFinish() {
                linear_resend_otp.setVisibility(View.GONE);
                btn_resend.setVisibility(View.VISIBLE);
            }
        }.start();

    }

    /**
     * Sends the entered OTP for checking. On success it stores the user code, name and group,
     * empties the MRStatus and MRStatusOther tables and starts getMeterStatus, which leads on to
     * the dashboard. A missing connection shows the network dialog instead.
     */
    public void getOTPVerified() {

        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("MobileNumber", MobileNo);
            params.put("Token", "YOUR_API_TOKEN");
            params.put("OTPNumber", txt_otp.getText().toString().trim());
            // CallType "2" marks this call to the shared Login endpoint as the verification step;
            // getResendOTP uses "1" on the same endpoint.
            params.put("CallType", "2");

            if (pd != null) {
                pd.show();
            }
            CustomVolley.getInstance().getVolley(this, "https://api.meterreading.example/api/AndroidApi/Login", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }


                    // A null or empty body does nothing beyond dismissing the progress dialog,
                    // leaving the user on this screen.
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Only the first array element is read. An empty array makes
                            // getJSONObject(0) throw, which the catch below shows as an exception
                            // dialog.
                            if (jsonArray.getJSONObject(0).has("Error")) {
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(OTPVerificationActivity.this, "Login Status", jsonArray.getJSONObject(0).getString("Error"), false, null, null, "ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        finish();
                                    }
                                });
                                alertDialog.show();
                                return;
                            }
                            JSONObject c = jsonArray.getJSONObject(0);
                            String msg = c.getString("Msg");
                            // The value is discarded, but getString throws when the key is absent,
                            // so a reply without "SMSFormat" ends in the exception dialog before
                            // any status is read.
                            c.getString("SMSFormat");

                            String apistatus = c.getString("Status");
                            String userCode = c.getString("UserCode");
                            String User_Name = c.getString("UserName");
                            String Group_Name = c.getString("UserGroup");
                            // Matched case-insensitively, so "True" and "TRUE" also count as
                            // success; any other value shows the server's Msg and leaves the user
                            // here to retry.
                            if (apistatus.equalsIgnoreCase("true")) {


                                SharedPreferences loginCredentialsSP =OTPVerificationActivity.this.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor =loginCredentialsSP.edit();
                                editor.putBoolean("Initialized", true);
                                // The key "MobileNo" receives the server's UserCode, not the
                                // number typed by the user.
                                editor.putString("MobileNo", userCode);
                                editor.putString("UserName",User_Name);
                                editor.putString("UserGroupName",Group_Name );
                               // commit() writes synchronously, so the credentials are stored
                               // before the request chain below starts.
                               editor.commit();

                                // The tables are emptied before refilling so rows fetched next
                                // replace, rather than add to, rows from an earlier login.
                                new DataBaseHandlerDelete(OTPVerificationActivity.this).deleteAnyTable("MRStatus");
                                new DataBaseHandlerDelete(OTPVerificationActivity.this).deleteAnyTable("MRStatusOther");

                                // The toast shows while the chain runs in the background; the
                                // dashboard opens only when getMeterStatusOther succeeds.
                                getMeterStatus();
                                Toast.makeText(OTPVerificationActivity.this, msg, Toast.LENGTH_SHORT).show();


                            } else {
                                // Dismissing only closes the dialog, unlike the Error case above,
                                // which finishes the screen.
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(OTPVerificationActivity.this, "OTP Verified Status", msg, false, null, null, "ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this, e.getMessage());
                        }

                    }
                }

                // Network or server failures show the Volley message; nothing is stored and no
                // chain starts.
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this,error.getMessage());
                }
            });
        } else {

            CustomAlertDialog.getInstance().customNetworkDialog(OTPVerificationActivity.this);
        }
    }

    /**
     * Asks the server to send a new OTP. The number itself is generated on the device and sent in
     * the request; this screen keeps no copy of it.
     */
    public void getResendOTP() {

        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {
            String OTPNumber =   OtpGenerator.getRandomOTPNumber();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("MobileNumber", MobileNo);
            params.put("Token", "YOUR_API_TOKEN");
            params.put("OTPNumber", OTPNumber);
            params.put("CallType", "1");

            if (pd != null) {
                pd.show();
            }
            CustomVolley.getInstance().getVolley(this, "https://api.meterreading.example/api/AndroidApi/Login", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }


                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Only an Error reply is acted on, with a dialog whose button closes
                            // this screen; any other reply leaves the user waiting for the OTP.
                            if (jsonArray.getJSONObject(0).has("Error")) {
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(OTPVerificationActivity.this, "Login Status",jsonArray.getJSONObject(0).getString("Error"),false,null,null,"ok",new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        finish();
                                    }
                                });
                                alertDialog.show();
                            }


                        } catch (JSONException e) {
                            // A parse failure here is only logged; the user sees nothing.
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this,error.getMessage());
                }
            });
        } else {

            CustomAlertDialog.getInstance().customNetworkDialog(OTPVerificationActivity.this);
        }
    }
    /**
     * Loads the MRU names for the stored user code, inserting each into the MRU table as it is
     * parsed, then continues with getMeterStatus.
     */
    public void getMRULst() {

        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("Token", "YOUR_API_TOKEN");
            params.put("UserCode", SharedPrefs.getMobileNo(OTPVerificationActivity.this));

            if (pd != null) {
                pd.show();
            }
            CustomVolley.getInstance().getVolley(this, "https://api.meterreading.example/api/AndroidApi/BindMRU", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // Cleared even when the response is empty or carries an Error, so the list
                    // then stays empty.
                    list.clear();

                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.getJSONObject(0).has("Error")) {
                                CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this, jsonArray.getJSONObject(0).getString("Error"));
                                return;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject c = jsonArray.getJSONObject(i);
                                MRUModel m = new MRUModel();
                                m.MruName = c.getString("MRU");
                                list.add(m);

                                // A new database handler is created for every row, so each insert
                                // is a separate call.
                                DataBaseHandlerInsert dataBaseHandlerInsert = new DataBaseHandlerInsert(OTPVerificationActivity.this);
                                dataBaseHandlerInsert.addRecordIntoMRUTable(m);
                            }
                            getMeterStatus();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike the other requests, a parse failure here skips the rest of
                            // the chain and goes straight to the dashboard.
                            nextActivity();

                        }

                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this, error.getMessage());
                }
            });
        } else {

            CustomAlertDialog.getInstance().customNetworkDialog(OTPVerificationActivity.this);
        }
    }

    /**
     * Second-to-last link in the login chain: fetches the meter-reading statuses for the stored
     * user code, inserts each into the status table and then calls getMeterStatusOther. An Error
     * reply, bad JSON or a failed request stops the chain with a dialog and the user stays here.
     */
    public void getMeterStatus() {

        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Token", "YOUR_API_TOKEN");
            params.put("UserCode", SharedPrefs.getMobileNo(OTPVerificationActivity.this));

            if (pd != null) {
                pd.show();
            }
            CustomVolley.getInstance().getVolley(this, "https://api.meterreading.example/api/AndroidApi/BindMRStatus", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    // Parsed statuses are written only to the database; this list is just cleared.
                    listMr.clear();

                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.getJSONObject(0).has("Error")) {
                                CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this, jsonArray.getJSONObject(0).getString("Error"));
                                return;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject c = jsonArray.getJSONObject(i);
                                MRStatusModel m = new MRStatusModel();
                                // Throws JSONException if any element lacks "MRStatus"; rows
                                // inserted before that element remain in the table.
                                m.MrStatus = c.getString("MRStatus");

                                DataBaseHandlerInsert dataBaseHandlerInsert = new DataBaseHandlerInsert(OTPVerificationActivity.this);
                                dataBaseHandlerInsert.addRecordIntoMeterStatusUTable(m);
                            }
                            getMeterStatusOther();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this, e.getMessage());
                        }

                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this, error.getMessage());
                }
            });
        } else {

            CustomAlertDialog.getInstance().customNetworkDialog(OTPVerificationActivity.this);
        }
    }
    /**
     * Last link of the chain: fetches the sub-list for the "Others" status, inserts each entry,
     * then opens the dashboard. It sends no user code.
     */
    public void getMeterStatusOther() {

        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Token", "YOUR_API_TOKEN");
            params.put("MRStatus", "Others");

            if (pd != null) {
                pd.show();
            }
            CustomVolley.getInstance().getVolley(this, "https://api.meterreading.example/api/AndroidApi/BindMRStatusList", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    mrStatusOtherList.clear();

                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.getJSONObject(0).has("Error")) {
                                CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this, jsonArray.getJSONObject(0).getString("Error"));
                                return;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject c = jsonArray.getJSONObject(i);
                                MRStatusOther m = new MRStatusOther();
                                m.MrStatusOther = c.getString("MRStatusList");

                                DataBaseHandlerInsert dataBaseHandlerInsert = new DataBaseHandlerInsert(OTPVerificationActivity.this);
                                dataBaseHandlerInsert.addRecordIntoMeterStatusUOtherTable(m);
                            }
                            // Reached only after every element parsed and was inserted; an empty
                            // reply or a failure leaves the user on this screen.
                            nextActivity();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this, e.getMessage());
                        }

                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this, error.getMessage());
                }
            });
        } else {

            CustomAlertDialog.getInstance().customNetworkDialog(OTPVerificationActivity.this);
        }
    }

    /**
     * Opens the dashboard and finishes this screen so Back from the dashboard does not return to
     * OTP entry.
     */
    public   void nextActivity(){
        Intent intent = new Intent(OTPVerificationActivity.this,
                DashBoardActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Compares the server's published app version with the installed one. If they match the
     * dashboard opens; otherwise an update prompt is shown.
     */
    public void getAndroidVersion() {

        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Token", "YOUR_API_TOKEN");
            if (pd != null) {
                pd.show();
            }
            CustomVolley.getInstance().getVolley(this, "https://api.meterreading.example/api/AndroidApi/GetAndroidVersion", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.getJSONObject(0).has("Error")) {
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(OTPVerificationActivity.this, "Login Status",jsonArray.getJSONObject(0).getString("Error"),false,null,null,"ok",new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                        finish();
                                    }
                                });
                                alertDialog.show();
                                return;
                            }

                            String androidVersion = jsonArray.getJSONObject(0).getString("AndroidVersion");

                            // The match is case-insensitive and exact apart from case, so any
                            // other difference, newer or older, triggers the prompt.
                            if (! androidVersion.equalsIgnoreCase(getVersionName())) {
                                // Cancel has an empty handler: the dialog closes and the user
                                // stays on this screen without moving on.
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(OTPVerificationActivity.this,"Android Version","New App version is available at Play Store",true,"CANCEL",new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {

                                    }
                                },"UPDATE",new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {

                                        // Opens the store page for this package, in a new task,
                                        // then finishes this screen.
                                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                                .setData(Uri.parse("market://details?id="+getPackageName()));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                alertDialog.show();


                            } else {
                              nextActivity();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this, e.getMessage());
                        }

                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error dialog is only shown when the progress dialog was still open; if
                    // it was already dismissed the failure passes silently.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                        CustomAlertDialog.getInstance().customExceptionDialog(OTPVerificationActivity.this,error.getMessage());
                    }
                }
            });
        } else {

            CustomAlertDialog.getInstance().customNetworkDialog(OTPVerificationActivity.this);
        }
    }

    /**
     * Reads the installed versionName for getAndroidVersion. If the package lookup throws, the
     * initial value is returned unchanged and the stack trace is printed.
     */
    private String getVersionName() {
        String versionName = "";

        try {
            versionName = getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }



}
