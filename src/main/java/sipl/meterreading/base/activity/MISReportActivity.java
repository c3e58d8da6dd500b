/*
 * Shows a supervisor's status report as a table, filtered by a section chosen from a spinner. At
 * start the activity binds its views and then requests the user's section IDs, with the stored
 * mobile number sent as UserCode. It fills the spinner from that list, with a prompt entry first,
 * and then requests the status rows for the selected section; picking the prompt sends an empty
 * SectionID. The status JSON array is turned into a table inside a NestedScrollView and placed in
 * linearLayout. Tapping a cell that holds a link opens TakeMeterReadingActivity. The progress
 * dialog pd is shared: each request shows it before it starts, and its callbacks dismiss it.
 */
package sipl.meterreading.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class MISReportActivity extends AppCompatActivity {
    LinearLayout linearError;
    Spinner spn_sectionId;
    HorizontalScrollView scrollHroiz;
    LinearLayout linearLayout;
    List<String> list = new ArrayList<>();
    ArrayAdapter<String> commonAdp = null;
    /**
     * Progress dialog created in atttachID and shared by both requests, so it must exist before
     * either request is made.
     */
    Dialog pd;
    public static final String TAG = "MISReportActivity";
    /**
     * Holds the section IDs that back the spinner adapter, with the prompt entry at index 0 once a
     * response has been parsed.
     */
    List<String> secetionIDlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misreport);
        // Any exception from binding views or starting the first request is caught here and its
        // message is dropped, so the screen stays open.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("MIS Report");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            // This must run before getMRUSecetionId, because that request uses pd and its callback
            // reads spn_sectionId.
            atttachID();
            getMRUSecetionId();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public void atttachID() {
        pd = CustomProgressDialog.getInstance().customProgressDialog(this);
        scrollHroiz = findViewById(R.id.scrollHroiz);
        linearLayout = findViewById(R.id.linearLayout);
        linearError = findViewById(R.id.linearError);
        spn_sectionId = findViewById(R.id.spn_sectionId);
        spn_sectionId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The prompt entry is matched without regard to case and maps to an empty
                // SectionID; any other entry is trimmed and sent as the filter.
                if (!spn_sectionId.getSelectedItem().toString().equalsIgnoreCase("Select Section Id")) {
                    getStatusForSupervisior(spn_sectionId.getSelectedItem().toString().trim());
                } else {
                    getStatusForSupervisior("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar Up arrow goes through onBackPressed, so it also opens the dashboard.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, a new DashBoardActivity is started explicitly instead
        // of relying on whatever the back stack holds.
        Intent intent = new Intent(this, DashBoardActivity.class);
        startActivity(intent);
        finish();
    }

    public void getMRUSecetionId() {
        // When there is no connection, no request is sent and only the network dialog is shown.
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {
            HashMap<String, String> req_params = new HashMap<>();
            req_params.put("Token", "API_TOKEN_PLACEHOLDER");
            req_params.put("UserCode", SharedPrefs.getMobileNo(this));
            if (pd != null) {
                pd.show();
            }
            // The response is expected to be a JSON array of objects that each carry SectionID; an
            // error is signalled by an Error key on the first object.
            CustomVolley.getInstance().getVolley(this, "https://server.example/app/api/AndroidApi/BindSectionID", req_params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String result) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The list is cleared before parsing so that a repeated call does not add the
                    // same IDs twice.
                    secetionIDlist.clear();
                    if (result != null && !result.isEmpty()) {
                        try {
                            JSONArray jArray = new JSONArray(result);
                            // An empty array makes getJSONObject(0) throw a JSONException, which
                            // is caught below, so no adapter is set and no report is requested.
                            if (jArray.getJSONObject(0).has("Error")) {
                                return;
                            }
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);
                                // getString throws if any row lacks SectionID, which aborts the
                                // whole parse through the catch below.
                                secetionIDlist.add(object.getString("SectionID"));
                            }

                            if (secetionIDlist.size() >= 0) {
                                // The prompt is inserted after the rows are read, so rows S1 and
                                // S2 become the entries Select Section Id, S1 and S2.
                                secetionIDlist.add(0, "Select Section Id");
                                ArrayAdapter<String> sectionIdAdp = new ArrayAdapter<>(MISReportActivity.this, android.R.layout.simple_spinner_item, secetionIDlist);
                                sectionIdAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spn_sectionId.setAdapter(sectionIdAdp);
                            }
                            // Just after a new adapter is set, the selection is normally position
                            // 0, the prompt, so this usually asks for the report with an empty
                            // SectionID.
                            if (!spn_sectionId.getSelectedItem().toString().equalsIgnoreCase("Select Section Id")) {
                                getStatusForSupervisior(spn_sectionId.getSelectedItem().toString().trim());
                            } else {
                                getStatusForSupervisior("");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a request error the dialog is closed, the spinner is left unchanged and
                    // no message is shown.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            });
        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(MISReportActivity.this);
        }
    }

    public void getStatusForSupervisior(String selectedSectionID) {
        // When there is no connection, no request is sent and only the network dialog is shown.
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {
            HashMap<String, String> req_params = new HashMap<>();
            req_params.put("Token", "API_TOKEN_PLACEHOLDER");
            req_params.put("UserCode", SharedPrefs.getMobileNo(this));
            // An empty string here stands for the prompt entry, that is, no particular section.
            req_params.put("SectionID", selectedSectionID);
            if (pd != null) {
                pd.show();
            }
            CustomVolley.getInstance().getVolley(this, "https://server.example/app/api/AndroidApi/CheckStatusForSupervisior", req_params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String result) {
                    // The dialog is closed before parsing, so it also closes when the JSON fails
                    // to parse.
                    progressBar();
                    // Old content is removed first, so each response replaces the previous table;
                    // if parsing fails, the area stays empty.
                    linearLayout.removeAllViews();
                    if (result != null && !result.isEmpty()) {
                        try {
                            JSONArray jArray = new JSONArray(result);
                            // An Error key on the first object hides the table's scroller and
                            // shows the error layout instead. An empty array throws here and is
                            // caught below.
                            if (jArray.getJSONObject(0).has("Error")) {
                                scrollHroiz.setVisibility(View.GONE);
                                linearError.setVisibility(View.VISIBLE);
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                return;
                            }
                            scrollHroiz.setVisibility(View.VISIBLE);
                            linearError.setVisibility(View.GONE);
                            // The header background is an opaque ARGB color that is passed through
                            // to the table builder.
                            linearLayout.addView(getTabularFormData(MISReportActivity.this, result, Color.argb(255, 103, 58, 183)));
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
                    // Unlike the section request, a failure here shows the Volley error message in
                    // a dialog.
                    CustomAlertDialog.getInstance().customExceptionDialog(MISReportActivity.this, error.getMessage());
                }
            });
        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(MISReportActivity.this);
        }
    }


    /**
     * Builds the table from a JSON array. The first object's keys, minus the removed columns,
     * become the header, and each object becomes one row of values in that key order. If the first
     * object has an Error key, the table holds a single row that reads No records found.
     */
    public TableLayout getJsonDataInTabularFormWithClickEvent(@NonNull Context pContext, @NonNull String pJsonData, int headerBackgroundColor) {

        TableLayout tlEntries = new TableLayout(pContext);
        tlEntries.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        try {
            JSONArray jsonArr = new JSONArray(pJsonData);

            if (jsonArr.getJSONObject(0).has("Error")) {
                TextView entry = new TextView(pContext);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                lp.setMargins(10, 10, 10, 10);
                entry.setTextColor(Color.argb(255, 255, 109, 0));
                entry.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                entry.setLayoutParams(lp);

                entry.setText("No records found!");
                TableRow tr = new TableRow(pContext);
                TableLayout.LayoutParams tlp11 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                tlp11.setMargins(5, 5, 5, 5);
                tr.setLayoutParams(tlp11);
                tr.addView(entry);
                tlEntries.addView(tr);
                return tlEntries;
            } else {
                ArrayList<String> removeColumnList = new ArrayList<>();

                JSONObject jsonObject = jsonArr.getJSONObject(0);
                // The value of RemoveColumns is split on commas with no trimming, so A,B removes
                // the columns A and B, while A, B removes A and " B". RemoveColumns itself stays
                // as a column unless it names itself.
                if (jsonObject.has("RemoveColumns")) {
                    String removeColumnNames = jsonObject.getString("RemoveColumns");
                    String[] removeColumns = {removeColumnNames};
                    Collections.addAll(removeColumnList, removeColumnNames.contains(",") ? removeColumnNames.split(",") : removeColumns);
                } else if (jsonObject.has("TotalRecord") || jsonObject.has("PageSize") || jsonObject.has("Columns") || jsonObject.has("AllTaskIDS") || jsonObject.has("RowNumber")) {
                    Collections.addAll(removeColumnList, "TotalRecord", "PageSize", "Columns", "AllTaskIDS", "RowNumber");
                }


                List<String> localListKeys = new ArrayList<>();
                localListKeys.clear();
                // next() is called before hasNext(), so a first object with no keys throws, and
                // the catch below returns an empty table. Column order is the order in which
                // keys() returns them.
                Iterator<String> iter = jsonObject.keys();
                do {
                    localListKeys.add(iter.next());
                } while (iter.hasNext());
                for (int i = 0; i < localListKeys.size(); i++) {
                    localListKeys.removeAll(removeColumnList);
                }

                TableRow tr = new TableRow(pContext);
                TableLayout.LayoutParams tlp11 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                tlp11.setMargins(5, 5, 5, 5);
                tr.setBackgroundColor(headerBackgroundColor);
                tr.setLayoutParams(tlp11);
                // Each header cell is followed by a white View two pixels wide, so the header row
                // has two children per column.
                for (String localListKey : localListKeys) {
                    TextView headerText = new TextView(pContext);
                    headerText.setText(localListKey);
                    headerText.setTextColor(Color.WHITE);
                    headerText.setPadding(20, 20, 20, 20);
                    headerText.setTextSize(17);
                    View v1 = new View(pContext);
                    v1.setBackgroundColor(Color.WHITE);
                    v1.setLayoutParams(new TableRow.LayoutParams(2, TableRow.LayoutParams.MATCH_PARENT));
                    tr.addView(headerText);
                    tr.addView(v1);
                }
                tlEntries.addView(tr);

                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObjectRow = jsonArr.getJSONObject(i);
                    List<String> rowValues = new ArrayList<>();
                    for (int k = 0; k < localListKeys.size(); k++) {
                        // A value whose text is null, in any case, shows as an empty cell.
                        // getString throws if a later row lacks a header key, which stops the
                        // build and keeps the rows already added.
                        rowValues.add(jsonObjectRow.getString(localListKeys.get(k)).equalsIgnoreCase("null") ? "" : jsonObjectRow.getString(localListKeys.get(k)));
                    }
                    TableRow trr = new TableRow(pContext);
                    TableLayout.LayoutParams tlp1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    tlp1.setMargins(5, 5, 5, 5);
                    trr.setLayoutParams(tlp1);
                    for (final String value : rowValues) {
                        TextView t = new TextView(pContext);
                        // The cell shows the rendered HTML, but the click handler keeps the raw
                        // markup in value for parsing.
                        t.setText(Html.fromHtml(value));
                        t.setPadding(20, 10, 20, 10);
                        t.setTextSize(15);
                        // Every cell gets a listener, but it acts only when the raw value contains
                        // an anchor tag.
                        t.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    String meterId = "",consumerId = "",mobileNo = "";
                                    // Link cells carry 'meterId','consumerId','mobileNo' inside parentheses
                                    if (value.contains("<a class=")) {
                                        // The text between the first opening and the first closing
                                        // parenthesis is split on commas; for example,
                                        // ('M1','C1','P1') gives M1, C1 and P1 once the quotes are
                                        // stripped. With no comma, the consumer ID and mobile
                                        // number stay empty.
                                        String valuereceived = value.substring(value.indexOf("(") + 1, value.indexOf(")"));
                                        String[] arrayValue = valuereceived.split(",");
                                        meterId = arrayValue[0].replace("'", "");
                                        consumerId = valuereceived.contains(",") ? arrayValue[1].replace("'","") : "";
                                        // If a comma is present but there are fewer than three
                                        // parts, this index throws and the catch shows the message
                                        // in a dialog.
                                        mobileNo = valuereceived.contains(",") ? arrayValue[2].replace("'","") : "";

                                        Intent intent = new Intent(MISReportActivity.this, TakeMeterReadingActivity.class);
                                        intent.putExtra("MeterId", meterId);
                                        intent.putExtra("ConsumerId", consumerId);
                                        intent.putExtra("MobileNo", mobileNo);
                                        // Type and PageType are fixed here, so every link opens
                                        // the reading screen in the same mode.
                                        intent.putExtra("Type", "MeterNo");
                                        intent.putExtra("PageType", "PendingReading");
                                        startActivity(intent);
                                    }

                                } catch (Exception ex) {
                                    CustomAlertDialog.getInstance().customExceptionDialog(MISReportActivity.this, ex.getMessage());
                                }
                            }
                        });
                        trr.addView(t);

                        View v1 = new View(pContext);
                        v1.setBackgroundColor(Color.DKGRAY);
                        v1.setLayoutParams(new TableRow.LayoutParams(2, TableRow.LayoutParams.MATCH_PARENT));
                        trr.addView(v1);
                    }
                    // Row shading alternates starting from the first data row, which has index 0
                    // and is light gray; the next row is white.
                    if (i % 2 == 0) {
                        trr.setBackgroundColor(Color.LTGRAY);
                    } else {
                        trr.setBackgroundColor(Color.WHITE);
                    }
                    tlEntries.addView(trr);
                }
            }
        } catch (Exception ex) {
            // On any failure, the table keeps the header and the rows built up to that point.
            ex.printStackTrace();
        }

        // The dialog is closed here as well, so a call to this builder that does not come from the
        // status callback still clears it.
        progressBar();
        return tlEntries;
    }

    /**
     * Wraps the table in a NestedScrollView so that tall results scroll vertically inside
     * linearLayout.
     */
    public NestedScrollView getTabularFormData(@NonNull Context pContext, @NonNull String pJsonData, int headerBackgroundColor) {
        NestedScrollView nestedScrollView = new NestedScrollView(pContext);
        nestedScrollView.addView(getJsonDataInTabularFormWithClickEvent(pContext, pJsonData, headerBackgroundColor));
        return nestedScrollView;
    }


    /**
     * Dismisses only when the dialog is showing, so calling it after the dialog has closed does
     * nothing.
     */
    public void progressBar() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
