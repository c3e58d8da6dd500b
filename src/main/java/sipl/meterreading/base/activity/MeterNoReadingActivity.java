/*
 * Lets a user look up a consumer's meter-reading record by meter number, consumer ID or a name
 * field. It shows the server's HTML answer in a WebView and forwards the looked-up details to a
 * reading screen. onCreate finds the views first, then attaches the listeners, and only then reads
 * the intent extras, because intentValue writes into those views and starts a search at once.
 * Every search goes through getMeterReadingNo, which sends the typed value, the type chosen by the
 * radio group and the stored MRU. Its callback fills HTMLTag, TeleNo, BillAdd1, BillDataID and
 * DTRNo, which the take-reading menu item later reads, so a search has to finish before that item
 * does more than show a toast.
 */
package sipl.meterreading.base.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.meterreading.R;
import sipl.meterreading.base.SharedPrefs.SharedPrefs;
import sipl.meterreading.base.utils.CustomAlertDialog;
import sipl.meterreading.base.utils.CustomNetworkConnectivity;
import sipl.meterreading.base.utils.CustomProgressDialog;
import sipl.meterreading.base.utils.CustomVolley;

/**
 * Screen state lives in fields shared by the click handlers, the menu handler and the network
 * callback, rather than being passed between methods.
 */
public class MeterNoReadingActivity extends AppCompatActivity {

    //controls
    Button btn_Scan, btn_TakeReading, btn_clear;
    EditText txtMeterNo, txtConsumerID, txtCFNAme;
    TextView txtMRU;
    RadioGroup radioGroup;
    RadioButton radioBtn1, radioBtn2, radioBtn3;
    WebView webview;
    TextInputLayout TextLayoutMeter, TextLayoutConsumer, TextLayoutCFAName;
    /**
     * Sent as the Type request parameter; the radio group sets it to MeterNo, ConsumerID or
     * CFName, and it starts as MeterNo, the same value radioBtn1 sets.
     */
    String typeId = "MeterNo";
    /**
     * HTML text from the last search; empty means no result is held, and the take-reading menu
     * item compares it against fixed server messages to choose its action.
     */
    String HTMLTag = "";
    String MeterId = "";
    String ConsumerId = "0";
    String Id = "0";
    /**
     * Read from the launching intent by intentValue; when an extra is absent its field stays empty
     * and is sent to the server as an empty value.
     */
    String intentMeterId = "", intentConsumerId = "", intentType = "";
    String intentPageType = "";
    /**
     * Filled from the MRU extra, while the header label and every request use the MRU stored in
     * SharedPrefs.
     */
    String MRU = "";
    String CFName = "";
    //progressbar
    Dialog pd;
    //dialog
    AlertDialog alertDialog;

    /**
     * Copied from the last element of the HTMLDetail array in a search response and passed as
     * extras to the reading screen; an empty array leaves the previous values in place.
     */
    String TeleNo = "";
    String MeterNo = "";
    String BillAdd1 = "";
    String BillDataID = "";
    String DTRNo = "";

    /**
     * Passed to CustomVolley with each request as its tag.
     */
    public static final String TAG = MeterNoReadingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before atttachID, because findViewById returns null until
        // it is.
        setContentView(R.layout.activity_meter_no_reading);

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Meter Reading");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            // Views are found before listeners are attached or intent values applied; otherwise
            // those calls hit null fields and the catch below would silently abandon the rest of
            // the setup.
            atttachID();

            OnClickListener();

            // Only a PageType of MeterNoReading, compared ignoring case, pre-fills the form and
            // searches right away; other callers get an empty form.
            if (getIntent() != null && getIntent().getStringExtra("PageType") != null) {
                intentPageType = getIntent().getStringExtra("PageType");
                if (intentPageType.equalsIgnoreCase("MeterNoReading")) {
                    intentValue();
                }
            }

            if (getIntent() != null && getIntent().getStringExtra("MRU") != null) {
                MRU = getIntent().getStringExtra("MRU");
            }

            // The MRU label is set only when a non-empty MRU is stored; otherwise the layout's own
            // text stays.
            if (SharedPrefs.getMRU(this) != null && !SharedPrefs.getMRU(this).isEmpty()) {
                txtMRU.setText("MRU" + " : " + SharedPrefs.getMRU(this));
            }


        } catch (Exception e) {
            // Any exception during setup is dropped here, so the screen can stay partly set up
            // with no message shown.
            e.getMessage();
        }

    }

    /*
     @Method Name atttachID
    */
    public void atttachID() {

        // Created once and reused by every search: getMeterReadingNo shows it and each callback
        // dismisses it.
        pd = CustomProgressDialog.getInstance().customProgressDialog(this);//progressbar

        btn_Scan = findViewById(R.id.btn_Scan);
        btn_TakeReading = findViewById(R.id.btn_TakeReading);
        txtMeterNo = findViewById(R.id.txtMeterNo);
        txtConsumerID = findViewById(R.id.txtConsumerID);
        radioGroup = findViewById(R.id.radioGroup);
        radioBtn1 = findViewById(R.id.radioBtn1);
        radioBtn2 = findViewById(R.id.radioBtn2);
        radioBtn3 = findViewById(R.id.radioBtn3);
        webview = findViewById(R.id.webview);
        TextLayoutMeter = findViewById(R.id.TextLayoutMeter);
        TextLayoutConsumer = findViewById(R.id.TextLayoutConsumer);
        TextLayoutCFAName = findViewById(R.id.TextLayoutCFAName);
        btn_clear = findViewById(R.id.btn_clear);
        txtMRU = findViewById(R.id.txtMRU);
        txtCFNAme = findViewById(R.id.txtCFNAme);
    }

    /*
     @Method Name OnClickListener
    */
    public void OnClickListener() {

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                //on radio button selection.
                try {

                    // Each option shows only its own input field, clears the other fields so the
                    // next Scan click sends one value, sets typeId, and drops the previous HTML so
                    // the menu action sees no result.
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.radioBtn1:
                            //setup controls
                            TextLayoutMeter.setVisibility(View.VISIBLE);
                            TextLayoutConsumer.setVisibility(View.GONE);
                            btn_Scan.setVisibility(View.VISIBLE);
                            btn_clear.setVisibility(View.VISIBLE);
                            TextLayoutCFAName.setVisibility(View.GONE);
                            txtConsumerID.getText().clear();
                            txtCFNAme.getText().clear();
                            typeId = "MeterNo";
                            // The page is blanked and HTMLTag emptied together, which keeps the
                            // display and the menu's decision in step.
                            if (webview != null) {
                                webview.clearView();
                            }
                            HTMLTag = "";
                            break;

                        case R.id.radioBtn2:
                            //setup controls
                            TextLayoutMeter.setVisibility(View.GONE);
                            TextLayoutConsumer.setVisibility(View.VISIBLE);
                            TextLayoutCFAName.setVisibility(View.GONE);
                            btn_Scan.setVisibility(View.VISIBLE);
                            btn_clear.setVisibility(View.VISIBLE);
                            txtMeterNo.getText().clear();
                            txtCFNAme.getText().clear();
                            typeId = "ConsumerID";
                            if (webview != null) {
                                webview.clearView();
                            }
                            HTMLTag = "";
                            break;

                        case R.id.radioBtn3:
                            //setup controls
                            TextLayoutMeter.setVisibility(View.GONE);
                            TextLayoutConsumer.setVisibility(View.GONE);
                            TextLayoutCFAName.setVisibility(View.VISIBLE);
                            btn_Scan.setVisibility(View.VISIBLE);
                            btn_clear.setVisibility(View.VISIBLE);
                            txtMeterNo.getText().clear();
                            txtConsumerID.getText().clear();
                            typeId = "CFName";
                            if (webview != null) {
                                webview.clearView();
                            }
                            HTMLTag = "";
                            break;
                    }

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });

        btn_Scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Each non-empty field starts its own request, and the last response to arrive
                    // sets HTMLTag and the details. Emptiness is checked before trimming, so a
                    // field holding only spaces sends an empty value.
                    if (!txtMeterNo.getText().toString().isEmpty()) {
                        MeterId = txtMeterNo.getText().toString().trim();
                        getMeterReadingNo(txtMeterNo.getText().toString().trim(), "", "", typeId);
                    }
                    if (!txtConsumerID.getText().toString().isEmpty()) {
                        ConsumerId = txtConsumerID.getText().toString().trim();
                        getMeterReadingNo("", txtConsumerID.getText().toString().trim(), "", typeId);
                    }
                    if (!txtCFNAme.getText().toString().isEmpty()) {
                        ConsumerId = txtConsumerID.getText().toString().trim();
                        getMeterReadingNo("", "", txtCFNAme.getText().toString().trim(), typeId);
                    }

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });

        // Opens the reading screen with no extras and closes this one, unlike the menu action,
        // which forwards the searched details.
        btn_TakeReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(MeterNoReadingActivity.this, TakeMeterReadingActivity.class);
                    startActivity(intent);
                    finish();

                } catch (Exception e) {
                    e.getMessage();
                }

            }
        });

        // Clears the meter and consumer fields and the held result; the name field keeps its text.
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    //clear Controls
                    txtMeterNo.getText().clear();
                    txtConsumerID.getText().clear();
                    HTMLTag = "";
                    if (webview != null) {
                        webview.clearView();
                    }

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
    }

    /*
     @Method Name intentValue
    */
    public void intentValue() {

        // MeterNo is applied first and ConsumerId second, so when both extras are present the
        // ConsumerId block decides the visible field and the checked button. Checking a button can
        // fire the group listener, which clears the other fields and sets typeId.
        try {
            if (getIntent() != null && getIntent().getStringExtra("MeterNo") != null) {
                intentMeterId = getIntent().getStringExtra("MeterNo");

                // A non-empty meter number selects meter mode; an empty one selects consumer mode.
                if (!intentMeterId.equalsIgnoreCase("")) {

                    TextLayoutMeter.setVisibility(View.VISIBLE);
                    TextLayoutConsumer.setVisibility(View.GONE);
                    TextLayoutCFAName.setVisibility(View.GONE);
                    txtMeterNo.setText(intentMeterId);
                    radioBtn1.setChecked(true);
                    radioBtn2.setChecked(false);
                } else {
                    TextLayoutMeter.setVisibility(View.GONE);
                    TextLayoutConsumer.setVisibility(View.VISIBLE);
                    TextLayoutCFAName.setVisibility(View.GONE);
                    txtConsumerID.setText(intentConsumerId);
                    radioBtn1.setChecked(false);
                    radioBtn2.setChecked(true);
                }

            }
            if (getIntent() != null && getIntent().getStringExtra("ConsumerId") != null) {
                intentConsumerId = getIntent().getStringExtra("ConsumerId");

                if (!intentConsumerId.equalsIgnoreCase("")) {
                    TextLayoutMeter.setVisibility(View.GONE);
                    TextLayoutConsumer.setVisibility(View.VISIBLE);
                    TextLayoutCFAName.setVisibility(View.GONE);
                    txtConsumerID.setText(intentConsumerId);
                    radioBtn1.setChecked(false);
                    radioBtn2.setChecked(true);
                } else {

                    TextLayoutMeter.setVisibility(View.VISIBLE);
                    TextLayoutConsumer.setVisibility(View.GONE);
                    TextLayoutCFAName.setVisibility(View.GONE);
                    txtMeterNo.setText(intentMeterId);
                    radioBtn1.setChecked(true);
                    radioBtn2.setChecked(false);
                }
            }
            // Without a TypeId extra, intentType stays empty and the request sends an empty Type.
            if (getIntent() != null && getIntent().getStringExtra("TypeId") != null) {
                intentType = getIntent().getStringExtra("TypeId");
            }

            // Searches at once with the values gathered above and an empty name; empty intent
            // values are sent as they are.
            getMeterReadingNo(intentMeterId, intentConsumerId, "", intentType);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    //onbackpressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, goToActivity opens DashBoardActivity and finishes this
        // screen.
        goToActivity(MeterNoReadingActivity.this, DashBoardActivity.class);
    }

    //if click on back button in menu bar then work like onbackpresed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar Up arrow takes the same path as back, so both lead to the
                // dashboard.
                onBackPressed();
                return true;

            case R.id.action_takeReading:

                try {

                    // The choice rests on the exact HTML from the last search, compared ignoring
                    // case. This message opens the new-meter screen with only the typed values,
                    // the already-taken message shows a toast, an empty value means nothing was
                    // searched, and any other text counts as a found record.
                    if (HTMLTag.equalsIgnoreCase("No Reocrd Found..!<br/>You can take reading as a new Meter No.")) {

                        Intent intent = new Intent(MeterNoReadingActivity.this, TakeMeterReadingNewActivity.class);
                        intent.putExtra("MeterId", txtMeterNo.getText().toString().trim());
                        intent.putExtra("ConsumerId", txtConsumerID.getText().toString().trim());
                        intent.putExtra("CFName", txtCFNAme.getText().toString().trim());
                        intent.putExtra("PageType", "");
                        intent.putExtra("MRU", SharedPrefs.getMRU(this));
                        startActivity(intent);
                    } else if (HTMLTag.equalsIgnoreCase("Bill Reading already taken.!")) {
                        Toast.makeText(this, "Bill Reading already taken.!", Toast.LENGTH_SHORT).show();
                    } else if (HTMLTag.equalsIgnoreCase("")) {
                        //for empty fields
                        Toast.makeText(this, "Please Search Meter Or Consumer Id", Toast.LENGTH_SHORT).show();
                    } else {

                        // Both branches start TakeMeterReadingActivity with the same extras, which
                        // include the details stored by the last response and PageType
                        // MeterNoReading.
                        if (intentPageType.equalsIgnoreCase("MeterNoReading")) {
                            Intent intent = new Intent(MeterNoReadingActivity.this, TakeMeterReadingActivity.class);
                            intent.putExtra("MeterId", txtMeterNo.getText().toString().trim());
                            intent.putExtra("ConsumerId", txtConsumerID.getText().toString().trim());
                            intent.putExtra("CFName", txtCFNAme.getText().toString().trim());
                            intent.putExtra("Type", typeId);
                            intent.putExtra("PageType", "MeterNoReading");
                            intent.putExtra("MobileNo", TeleNo);
                            intent.putExtra("Address", BillAdd1);
                            intent.putExtra("BillDataID", BillDataID);
                            intent.putExtra("DTRNo", DTRNo);
                            intent.putExtra("MRU", SharedPrefs.getMRU(this));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MeterNoReadingActivity.this, TakeMeterReadingActivity.class);
                            intent.putExtra("MeterId", txtMeterNo.getText().toString().trim());
                            intent.putExtra("ConsumerId", txtConsumerID.getText().toString().trim());
                            intent.putExtra("CFName", txtCFNAme.getText().toString().trim());
                            intent.putExtra("Type", typeId);
                            intent.putExtra("PageType", "MeterNoReading");
                            intent.putExtra("MobileNo", TeleNo);
                            intent.putExtra("Address", BillAdd1);
                            intent.putExtra("BillDataID", BillDataID);
                            intent.putExtra("DTRNo", DTRNo);
                            intent.putExtra("MRU", SharedPrefs.getMRU(this));
                            startActivity(intent);
                        }
                    }

                } catch (Exception e) {
                    e.getMessage();
                }
                // The item is reported as handled even when an exception was caught above.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //onCreateOptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.take_menu, menu);
        // Returning true makes the inflated take menu show in the action bar.
        return true;
    }

    /*
     @Method Name goToActivity
     @Parameter 1. Context
                2. Class
    */
    private void goToActivity(Context context, Class c) {
        Intent intent = new Intent(context, c);
        startActivity(intent);
        // Finishing after the start removes this screen from the back stack.
        finish();
    }

    /*
     @Method Name getMeterReadingNo
    */
    public void getMeterReadingNo(String meterId, String consumerId, String cfName, String typeId) {

        // Without a connection no request is made and a network dialog is shown, and HTMLTag and
        // the details keep their earlier values.
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {

            // Every key is sent on each call; unused search values go as empty strings and Type
            // tells the server which one to use. BillDataID is always sent empty here.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Token", "YOUR_API_TOKEN");
            hashMap.put("Type", typeId);
            hashMap.put("MeterNo", meterId);
            hashMap.put("ConsumerID", consumerId);
            hashMap.put("CFName", cfName);
            hashMap.put("MRU", SharedPrefs.getMRU(this));
            hashMap.put("BillDataID", "");

            if (pd != null) {
                pd.show();
            }

            CustomVolley.getInstance().getVolley(this, "https://meter-api.example/Utility/api/AndroidApi/BindMeterNoConsumerDetail", hashMap, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {

                    // The progress dialog closes first, whatever the response contains.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    // A null or empty response does nothing more, so the WebView and fields keep
                    // the previous result.
                    if (response != null && !response.isEmpty()) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A top-level Error key means the lookup failed: its text goes to a
                            // dialog and return skips parsing, so HTMLTag and the details keep any
                            // earlier search's values.
                            if (jsonObject.has("Error")) {
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(MeterNoReadingActivity.this, "Status", jsonObject.getString("Error"), false, null, null, "ok", new CustomAlertDialog.CustomClickListener() {
                                    @Override
                                    public void onCustomClick() {
                                    }
                                });
                                alertDialog.show();
                                return;
                            }
                            // A missing HTMLDetail key throws JSONException, which the catch below
                            // reports.
                            JSONArray array = jsonObject.getJSONArray("HTMLDetail");

                            // Each element overwrites the same fields, so only the last survives;
                            // with two elements, the second element's HTMLTag and BillDataID are
                            // the ones kept.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject arrayObject = array.getJSONObject(i);

                                HTMLTag = arrayObject.getString("HTMLTag");
                                TeleNo = arrayObject.getString("TeleNo");
                                MeterNo = arrayObject.getString("MeterNo");
                                BillAdd1 = arrayObject.getString("BillAdd1");
                                // Read as an int and turned back into a string for the intent
                                // extra. A non-numeric value throws after HTMLTag, TeleNo, MeterNo
                                // and BillAdd1 of this element have already been written.
                                BillDataID = String.valueOf(arrayObject.getInt("BillDataID"));
                                DTRNo = arrayObject.getString("DTRNo");
                            }

                            // JavaScript stays off for the server HTML, and the built-in zoom
                            // controls let the user enlarge the text.
                            webview.getSettings().setJavaScriptEnabled(false);
                            webview.getSettings().setBuiltInZoomControls(true);
                            // With null base and history URLs the HTML loads as a plain data page;
                            // when the array was empty, the previous HTMLTag is shown again.
                            webview.loadDataWithBaseURL(null, HTMLTag, "text/html", "utf-8", null);

                        } catch (JSONException e) {
                            // Parse failures are shown in an exception dialog carrying the JSON
                            // error message.
                            e.printStackTrace();
                            CustomAlertDialog.getInstance().customExceptionDialog(MeterNoReadingActivity.this, e.getMessage());
                        }

                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {

                    // The error dialog is shown only when the progress dialog is still showing at
                    // the moment the error arrives.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                        CustomAlertDialog.getInstance().customExceptionDialog(MeterNoReadingActivity.this, error.getMessage());
                    }
                }
            });
        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(this);
        }
    }
}
