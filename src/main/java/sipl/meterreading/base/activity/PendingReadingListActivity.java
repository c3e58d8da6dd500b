/*
 * Shows the pending meter readings for the MRU stored in shared preferences as a table built from
 * a JSON array that a remote endpoint returns. The user can narrow the list by meter number,
 * consumer ID or CF name; radio buttons choose which of the three fields is visible. onCreate
 * binds views and listeners, then loads the unfiltered list. Every edit in a filter field
 * re-queries without a progress dialog, while the scan button re-queries with one. Each response
 * replaces the table, and tapping a link cell opens the reading screen with details parsed from
 * that cell's HTML. The shared dialog `pd` is shown only by getMRUPendingLst and is dismissed once
 * a table is built or a request fails.
 */
package sipl.meterreading.base.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.meterreading.R;
import sipl.meterreading.base.SharedPrefs.SharedPrefs;
import sipl.meterreading.base.utils.CustomAlertDialog;
import sipl.meterreading.base.utils.CustomNetworkConnectivity;
import sipl.meterreading.base.utils.CustomProgressDialog;
import sipl.meterreading.base.utils.CustomVolley;

public class PendingReadingListActivity extends AppCompatActivity {
    public static final String TAG = "PendingReadingListActivity";
    LinearLayout linearLayout,linearError;
    TextView txtMRU,txtTotalRecords,txtNext;
    Button btn_Scan,btn_clear;
    AutoCompleteTextView txtMeterNo,txtConsumerID,txtCFNAme;
    RadioGroup radioGroup;
    RadioButton radioBtn1,radioBtn2,radioBtn3;
    TextInputLayout  TextLayoutMeter,TextLayoutConsumer,TextLayoutCFAName;
    HorizontalScrollView scrollHroiz;
    /**
     * `pd` is the progress dialog created in atttachID. getMRUPendingLst shows it, and progressBar
     * or the error branches dismiss it.
     */
    Dialog pd,pro;
    MenuItem recordsitem;
    AlertDialog alertDialog;
    /**
     * typeId starts as "MeterNo" and is replaced by the radio listener with "MeterNo",
     * "ConsumerID" or "CFName". Every request passes it as TypeID.
     */
    String MRU = "",intentPageType = "",intentMRU= "",typeId = "MeterNo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_reading_list);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Pending Reading");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            // Views must be bound before OnClickListener runs, because the listeners are attached
            // to these fields.
            atttachID();
            OnClickListener();
            if (getIntent() != null && getIntent().getStringExtra("MRU") != null){
                MRU = getIntent().getStringExtra("MRU");
            }
            if (getIntent() != null && getIntent().getStringExtra("PageType") != null){
                intentPageType =  getIntent().getStringExtra("PageType");
                // intentMRU is filled only when PageType matches "PendingReading", ignoring case.
                if(intentPageType.equalsIgnoreCase("PendingReading")) {
                    intentValue();
                }
            }
            // Empty filters request every pending record for the stored MRU.
            getMRUPendingLst("","","","");
            // The MRU label comes from shared preferences, not from the intent extra read above.
            if (null != SharedPrefs.getMRU(PendingReadingListActivity.this) && !SharedPrefs.getMRU(PendingReadingListActivity.this).isEmpty()) {
                txtMRU.setText("MRU" + " : " + SharedPrefs.getMRU(PendingReadingListActivity.this));
            }

        }catch (Exception e){
           e.getMessage();
        }
    }

    /**attach to ui id
     */
    public void atttachID(){
        // The dialog is built here but not shown; getMRUPendingLst shows it for each request.
        pd = CustomProgressDialog.getInstance().customProgressDialog(this);
        linearLayout = findViewById(R.id.linearLayout);
        scrollHroiz = findViewById(R.id.scrollHroiz);
        txtMRU = findViewById(R.id.txtMRU);
        radioGroup = findViewById(R.id.radioGroup);
        radioBtn1 = findViewById(R.id.radioBtn1);
        radioBtn2 = findViewById(R.id.radioBtn2);
        radioBtn3 = findViewById(R.id.radioBtn3);
        TextLayoutMeter = findViewById(R.id.TextLayoutMeter);
        TextLayoutConsumer = findViewById(R.id.TextLayoutConsumer);
        TextLayoutCFAName = findViewById(R.id.TextLayoutCFAName);
        txtMeterNo = findViewById(R.id.txtMeterNo);
        txtConsumerID = findViewById(R.id.txtConsumerID);
        txtCFNAme = findViewById(R.id.txtCFNAme);
        btn_Scan = findViewById(R.id.btn_Scan);
        btn_clear = findViewById(R.id.btn_clear);
        linearError = findViewById(R.id.linearError);
        txtTotalRecords = findViewById(R.id.txtTotalRecords);
        txtNext = findViewById(R.id.txtNext);
    }

    /**onclick event for ui component
     */
    public void OnClickListener(){
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    // Each branch shows one input, clears the other two and sets typeId, so at
                    // most one filter holds text when a request is sent. Clearing a field that
                    // holds text fires that field's watcher, which sends a new request.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    if(selectedId == R.id.radioBtn1) {
                        TextLayoutMeter.setVisibility(View.VISIBLE);
                        TextLayoutConsumer.setVisibility(View.GONE);
                        TextLayoutCFAName.setVisibility(View.GONE);
                        btn_Scan.setVisibility(View.VISIBLE);
                        btn_clear.setVisibility(View.VISIBLE);
                        txtConsumerID.getText().clear();
                        txtCFNAme.getText().clear();
                        typeId = "MeterNo";
                    } else if(selectedId == R.id.radioBtn2) {
                        TextLayoutMeter.setVisibility(View.GONE);
                        TextLayoutConsumer.setVisibility(View.VISIBLE);
                        TextLayoutCFAName.setVisibility(View.GONE);
                        btn_Scan.setVisibility(View.VISIBLE);
                        btn_clear.setVisibility(View.VISIBLE);
                        txtMeterNo.getText().clear();
                        txtCFNAme.getText().clear();
                        typeId = "ConsumerID";
                    } else if(selectedId == R.id.radioBtn3) {
                        TextLayoutMeter.setVisibility(View.GONE);
                        TextLayoutConsumer.setVisibility(View.GONE);
                        TextLayoutCFAName.setVisibility(View.VISIBLE);
                        btn_Scan.setVisibility(View.VISIBLE);
                        btn_clear.setVisibility(View.VISIBLE);
                        txtConsumerID.getText().clear();
                        txtMeterNo.getText().clear();
                        typeId = "CFName";
                    }
                }catch (Exception e){
                    e.getMessage();
                }
            }
        });
        txtMeterNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The meter field queries from afterTextChanged and sends its text untrimmed. The
                // other two fields query from onTextChanged.
                getMRUPendingLstWithoutProgress(s.toString(),txtConsumerID.getText().toString().trim(),txtCFNAme.getText().toString().trim(),typeId);

            }
        });

        txtConsumerID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // One request is sent per change, so typing "1234" sends four requests, and each
                // response rebuilds the table.
                getMRUPendingLstWithoutProgress(txtMeterNo.getText().toString().trim(),s.toString(),txtCFNAme.getText().toString().trim(),typeId);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtCFNAme.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The CF name is trimmed here, unlike the meter number text in the meter watcher.
                getMRUPendingLstWithoutProgress(txtMeterNo.getText().toString().trim(),txtConsumerID.getText().toString().trim(),s.toString().trim(),typeId);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_Scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The checks use untrimmed text, so a field holding only spaces passes and
                    // sends an empty trimmed value. Every non-empty branch sends the same three
                    // values.
                    if (!txtMeterNo.getText().toString().isEmpty()){
                        getMRUPendingLst(txtMeterNo.getText().toString().trim(),txtConsumerID.getText().toString().trim(),txtCFNAme.getText().toString().trim(),typeId);
                    }else if (!txtConsumerID.getText().toString().isEmpty()){
                        getMRUPendingLst(txtMeterNo.getText().toString().trim(),txtConsumerID.getText().toString().trim(),txtCFNAme.getText().toString().trim(),typeId);
                    }else if (!txtCFNAme.getText().toString().isEmpty()){
                        getMRUPendingLst(txtMeterNo.getText().toString().trim(),txtConsumerID.getText().toString().trim(),txtCFNAme.getText().toString().trim(),typeId);
                    }else{
                        // With all fields empty, the full unfiltered list is reloaded.
                        getMRUPendingLst("","","","");
                    }

                }catch (Exception e){
                    e.getMessage();
                }
            }

        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clearing each field fires its watcher, so the list reloads as each one
                    // empties.
                    txtMeterNo.getText().clear();
                    txtConsumerID.getText().clear();
                    txtCFNAme.getText().clear();
                }catch (Exception e){
                    e.getMessage();
                }
            }
        });

        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the new reading screen with no extras and closes this list.
                    Intent intent = new Intent(PendingReadingListActivity.this,TakeMeterReadingNewActivity.class);
                    startActivity(intent);
                    finish();
                }catch (Exception e){
                    e.getMessage();
                }
            }
        });
    }


    /*pass the value from activity to activity*/
    public void intentValue(){
        try {
            if (getIntent() != null && getIntent().getStringExtra("MRU") != null){
                // The same "MRU" extra was already copied into MRU in onCreate.
                intentMRU = getIntent().getStringExtra("MRU");
            }
        }catch (Exception e){
           e.getMessage();
        }
    }

    /** handle the toolbar back navigation
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling finishes this screen, DashBoardActivity is started
        // explicitly, so back always lands on the dashboard.
        super.onBackPressed();
        goToActivity(PendingReadingListActivity.this,DashBoardActivity.class);
    }

    /**handle the intent navigation
     */
    private void goToActivity(Context context, Class activity){
        // Starts the target screen and finishes this one, so it does not stay on the back stack.
        Intent intent = new Intent(context, activity);
        startActivity(intent);
        finish();
    }

    /**
     * @param context current context
     * @param json json string response from API
     * @return TableLayout with json as a table
     */
    public TableLayout getJsonDataInTabularFormWithClickEvent(@NonNull final Context context, @NonNull String json, int rowColor) {
        // Builds the table straight from the JSON rows. Columns come from the first object's keys
        // minus the hidden ones, and every row is read with those same keys.
        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        try {
            JSONArray jsonArray = new JSONArray(json);
            // A first object with an "Error" key yields a single "No records found!" row. An empty
            // array throws here and ends in the catch below, which returns an empty table.
            if (jsonArray.getJSONObject(0).has("Error")) {
                TextView error = new TextView(context);
                TableRow.LayoutParams lParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lParams.setMargins(10, 10, 10, 10);
                error.setTextColor(Color.argb(255, 255, 109, 0));
                error.setGravity(Gravity.CENTER);
                error.setLayoutParams(lParams);
                error.setText("No records found!");
                TableRow errRow = new TableRow(context);
                TableLayout.LayoutParams layParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layParams.setMargins(5, 5, 5, 5);
                errRow.setLayoutParams(layParams);
                errRow.addView(error);
                tableLayout.addView(errRow);
                return tableLayout;
            }
            ArrayList<String> removeCols = new ArrayList<>();
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (jsonObject.has("RemoveColumns")) {
                String removeColumns = jsonObject.getString("RemoveColumns");
                String[] removeColsArr = {removeColumns};
                // RemoveColumns is a comma-separated list: "A,B" hides A and B, and "A" hides only
                // A. The RemoveColumns key itself is hidden only if its own value names it.
                Collections.addAll(removeCols,removeColumns.contains(",") ? removeColumns.split(","):removeColsArr);
            } else if (jsonObject.has("TotalRecord") || jsonObject.has("PageSize") || jsonObject.has("Columns")
                    || jsonObject.has("AllTaskIDS") || jsonObject.has("RowNumber")) {
                // The fixed paging and meta columns are hidden only when RemoveColumns is absent
                // and at least one of them is present.
                String removeColumns = "TotalRecord,PageSize,Columns,AllTaskIDS,RowNumber";
                Collections.addAll(removeCols,removeColumns.split(","));
            }
            List<String> cols = new ArrayList<>();
            cols.clear();
            Iterator<String> jsonKeys = jsonObject.keys();
            // next() runs before hasNext(), so the first object must have at least one key. An
            // object with no keys throws here and is caught below, leaving the table empty.
            do {
                cols.add(jsonKeys.next());
            } while (jsonKeys.hasNext());
            for (int i = 0; i < cols.size(); i++) {
                // removeAll drops every occurrence of each hidden name. Column order follows the
                // key iteration of the first object.
                cols.removeAll(removeCols);
            }
            TableRow header = new TableRow(context);
            TableLayout.LayoutParams headerLayParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerLayParams.setMargins(5, 5, 5, 5);
            // Each header cell is followed by a 2-pixel white divider.
            header.setBackgroundColor(rowColor);
            header.setLayoutParams(headerLayParams);
            for (String col : cols) {
                TextView textView = new TextView(context);
                textView.setText(col);
                textView.setTextColor(Color.WHITE);
                textView.setPadding(20, 20, 20, 20);
                textView.setTextSize(17);
                View v = new View(context);
                v.setBackgroundColor(Color.WHITE);
                TableRow.LayoutParams vParams = new TableRow.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
                v.setLayoutParams(vParams);
                header.addView(textView);
                header.addView(v);
            }
            tableLayout.addView(header);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                List<String> values = new ArrayList<>();
                for (int j = 0; j < cols.size(); j++) {
                    // A value whose text is "null", in any case, is shown blank, so a JSON null
                    // renders as an empty cell. A row missing a column throws and is caught below,
                    // keeping only the rows built so far.
                    values.add(jObject.getString(cols.get(j)).equalsIgnoreCase("null") ? "" : jObject.getString(cols.get(j)));
                }

                TableRow dataRows = new TableRow(context);
                TableLayout.LayoutParams dataLayParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dataLayParams.setMargins(5, 5, 5, 5);
                dataRows.setLayoutParams(dataLayParams);
                for (final String cellText : values) {
                    TextView textView = new TextView(context);
                    // The cell shows rendered HTML, but the click handler below reads the raw
                    // markup in cellText.
                    textView.setText(Html.fromHtml(cellText));
                    textView.setPadding(20, 10, 20, 10);
                    textView.setTextSize(15);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // link cells carry the reading details as quoted arguments inside "(...)"
                                if (cellText.contains("<a class=")){
                                    // The arguments are taken between the first "(" and the first
                                    // ")". For example, "'M1','C1','98','B1','Addr','D1'" splits
                                    // at commas into meter, consumer, mobile, bill data, address
                                    // and DTR, with the quotes stripped.
                                    String linkArgs = cellText.substring(cellText.indexOf("(") + 1, cellText.indexOf(")"));
                                    String meterId = linkArgs.split(",")[0].replace("'","");
                                    // With no comma, only the meter ID is set and the other five
                                    // fields stay empty.
                                    String consumerId = linkArgs.contains(",") ? linkArgs.split(",")[1].replace("'",""):"";
                                    String mobileNo = linkArgs.contains(",") ? linkArgs.split(",")[2].replace("'",""):"";
                                    String billdataId = linkArgs.contains(",") ? linkArgs.split(",")[3].replace("'",""):"";
                                    String address = linkArgs.contains(",") ? linkArgs.split(",")[4].replace("'",""):"";
                                    String dtrId = linkArgs.contains(",") ? linkArgs.split(",")[5].replace("'",""):"";
                                    Intent  intent = new Intent(PendingReadingListActivity.this, TakeMeterReadingActivity.class);
                                    intent.putExtra("MeterId",meterId);
                                    intent.putExtra("ConsumerId",consumerId);
                                    intent.putExtra("MobileNo",mobileNo);
                                    intent.putExtra("Type","MeterNo");
                                    intent.putExtra("BillDataID",billdataId);
                                    intent.putExtra("Address",address);
                                    intent.putExtra("DTRNo",dtrId);
                                    intent.putExtra("PageType","PendingReading");
                                    // The MRU passed on comes from shared preferences, and Type is
                                    // always "MeterNo".
                                    intent.putExtra("MRU",SharedPrefs.getMRU(PendingReadingListActivity.this));
                                    startActivity(intent);
                                }
                            }catch (Exception e){
                                CustomAlertDialog.getInstance().customExceptionDialog(PendingReadingListActivity.this,e.getMessage());
                            }
                        }
                    });
                    dataRows.addView(textView);
                    View v = new View(context);
                    v.setBackgroundColor(Color.DKGRAY);
                    TableRow.LayoutParams vParams = new TableRow.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
                    v.setLayoutParams(vParams);
                    dataRows.addView(v);
                }
                // Rows alternate colours, with even indexes light gray and odd ones white: row 0
                // is gray and row 1 is white.
                if (i % 2 == 0)
                    dataRows.setBackgroundColor(Color.LTGRAY);
                else
                    dataRows.setBackgroundColor(Color.WHITE);
                tableLayout.addView(dataRows);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the catch, so the dialog is dismissed even when parsing failed partway.
        progressBar();
        return tableLayout;
    }

    /**
     * @param context current context
     * @param json json string response from API
     * @return NestedScrollView with json as a table
     */
    public NestedScrollView getTabularFormData(@NonNull Context context, @NonNull String json, int rowColor) {
        // Wraps the table so that a long list scrolls vertically.
        NestedScrollView nestedScrollView = new NestedScrollView(context);
        TableLayout tableLayout = getJsonDataInTabularFormWithClickEvent(context, json, rowColor);
        nestedScrollView.addView(tableLayout);
        return nestedScrollView;
    }

    /**hide the progress dialog
     */
    public void  progressBar(){
        // Does nothing when no dialog exists or none is showing, so repeated calls are harmless.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**get api call for MRU Pending List
     */
    public void getMRUPendingLst(final String MeterNo,String ConsumerID,String CFName,String TypeID){
        // When offline, no request is sent, the network dialog is shown and the current table
        // stays.
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("Token","YOUR_API_TOKEN");
            map.put("UserCode",SharedPrefs.getMobileNo(PendingReadingListActivity.this));
            // The endpoint receives the stored user code and MRU plus all three filters. Empty
            // strings mean "no filter".
            map.put("CallType","4");
            map.put("MRU",SharedPrefs.getMRU(PendingReadingListActivity.this));
            map.put("MeterNo",MeterNo);
            map.put("ConsumerID",ConsumerID);
            map.put("CFName",CFName);
            if (pd != null) {
                pd.show();
            }
            CustomVolley.getInstance().
                    getVolley(this, "https://meter-service.example/api/AndroidApi/BindMRUDetail", map, TAG, new CustomVolley.IRequestCallbacks() {
                        @Override
                        public void onStringResponse(String response) {
                            // The old table is removed before the response is checked, so an empty
                            // response leaves the area blank.
                            linearLayout.removeAllViews();
                            if (response != null && !response.isEmpty()) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    // An error object hides the scrolling table, shows the error
                                    // panel and resets the count to 0.
                                    if (jsonArray.getJSONObject(0).has("Error")){
                                        scrollHroiz.setVisibility(View.GONE);
                                        linearError.setVisibility(View.VISIBLE);
                                        if (pd != null && pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                        txtTotalRecords.setText("Total Records: 0");
                                    }else {
                                        // The total is read from the first row's TotalRecord. If
                                        // that key is missing, the JSONException is caught below
                                        // before the table is built.
                                        String totalCount = jsonArray.getJSONObject(0).getString("TotalRecord");
                                        txtTotalRecords.setText("Total Records: "+ totalCount);
                                        scrollHroiz.setVisibility(View.VISIBLE);
                                        linearError.setVisibility(View.GONE);
                                        // Building the table also dismisses the dialog, through
                                        // progressBar.
                                        linearLayout.addView(getTabularFormData(PendingReadingListActivity.this,response,Color.argb(255,103,58,183)));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // A failed request closes the dialog and shows the Volley error
                            // message.
                            CustomAlertDialog.getInstance().customExceptionDialog(PendingReadingListActivity.this,error.getMessage());
                        }
                    });
        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(this);
        }
    }


    /**get api call for MRU Pending List without showing the progress dialog
     */
    public void getMRUPendingLstWithoutProgress(final String MeterNo,String ConsumerID,String CFName,String TypeID){
        // Same request and response handling as getMRUPendingLst, except that no progress dialog
        // is shown here. A dialog left open by an earlier request is still dismissed by the table
        // build or the error branches.
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("Token","YOUR_API_TOKEN");
            map.put("UserCode",SharedPrefs.getMobileNo(PendingReadingListActivity.this));
            map.put("CallType","4");
            map.put("MRU",SharedPrefs.getMRU(PendingReadingListActivity.this));
            map.put("MeterNo",MeterNo);
            map.put("ConsumerID",ConsumerID);
            map.put("CFName",CFName);
            CustomVolley.getInstance().
                    getVolley(this, "https://meter-service.example/api/AndroidApi/BindMRUDetail", map, TAG, new CustomVolley.IRequestCallbacks() {
                        @Override
                        public void onStringResponse(String response) {
                            // The table is cleared on every response, so when several keystroke
                            // requests are pending, whichever response is handled last decides
                            // what is shown.
                            linearLayout.removeAllViews();
                            if (response != null && !response.isEmpty()) {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    if (jsonArray.getJSONObject(0).has("Error")){
                                        scrollHroiz.setVisibility(View.GONE);
                                        linearError.setVisibility(View.VISIBLE);
                                        if (pd != null && pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                        txtTotalRecords.setText("Total Records: 0");
                                    }else {
                                        // TotalRecord drives the count label; it is read only when
                                        // the first object holds no "Error" key.
                                        String totalCount = jsonArray.getJSONObject(0).getString("TotalRecord");
                                        txtTotalRecords.setText("Total Records: "+ totalCount);
                                        scrollHroiz.setVisibility(View.VISIBLE);
                                        linearError.setVisibility(View.GONE);
                                        linearLayout.addView(getTabularFormData(PendingReadingListActivity.this,response,Color.argb(255,103,58,183)));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            // Each failed keystroke request opens its own error dialog.
                            CustomAlertDialog.getInstance().customExceptionDialog(PendingReadingListActivity.this,error.getMessage());
                        }
                    });
        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(this);
        }
    }


}
