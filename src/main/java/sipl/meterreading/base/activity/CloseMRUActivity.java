/*
 * Loads a server list of section IDs into a spinner, fetches the MRU list for the chosen section
 * and lets the user close one MRU with a remark. The section request fills the spinner with a
 * placeholder first, then asks for the list with an empty section or the picked one. The list
 * response, a JSON array of objects, is drawn as a scrollable table whose header comes from the
 * first object's keys. Clicking a cell that holds a link opens a remarks dialog; a successful
 * close reloads the list for the spinner's current section. Every request shows the shared
 * progress dialog first, and its callbacks dismiss it.
 */
package sipl.meterreading.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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

public class CloseMRUActivity extends AppCompatActivity {
    public static final String TAG = CloseMRUActivity.class.getSimpleName();
    /**
     * Single progress dialog shared by all three requests; it is created in atttachID, so
     * atttachID must run before any request or the null checks skip showing it.
     */
    Dialog pd;
    HorizontalScrollView scrollHroiz;
    LinearLayout linearLayout, linearError;
    Spinner spn_sectionId;
    AlertDialog alertDialog;
    EditText txt_Remarks;
    /**
     * Neither this list nor commonAdp is read by the shown code; the spinner uses secetionIDlist
     * through its own adapter.
     */
    List<String> list = new ArrayList<>();
    /**
     * Backing list of the spinner adapter: the placeholder at index 0, then the SectionID values
     * in response order.
     */
    List<String> secetionIDlist = new ArrayList<>();

    ArrayAdapter<String> commonAdp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_mru);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Close MRU");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            // The views and the progress dialog must be bound before getMRUSecetionId, whose
            // callback writes to spn_sectionId and whose start shows pd.
            atttachID();
            getMRUSecetionId();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    //-------------------------------------------- Attach views ------------------------------------------------//
    public void atttachID() {
        pd = CustomProgressDialog.getInstance().customProgressDialog(CloseMRUActivity.this);
        scrollHroiz = findViewById(R.id.scrollHroiz);
        linearLayout = findViewById(R.id.linearLayout);
        linearError = findViewById(R.id.linearError);

        spn_sectionId = findViewById(R.id.spn_sectionId);
        spn_sectionId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder text stands for no section, which the list request sends as an
                // empty SectionID; any real section ID is trimmed before it is sent.
                if (!spn_sectionId.getSelectedItem().toString().equalsIgnoreCase("Select Section Id")) {
                    postCloseMRUList(spn_sectionId.getSelectedItem().toString().trim());
                } else {
                    postCloseMRUList("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's up arrow is handled here, and it is routed through onBackPressed
        // so both exits land on the dashboard.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);

            case android.R.id.home:
                onBackPressed();
                return true;

        }
    }

    /**
     * After the default back handling, the dashboard is started explicitly and this screen is
     * finished, so back always leads to DashBoardActivity.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(CloseMRUActivity.this, DashBoardActivity.class);
        startActivity(i);
        finish();
    }


    //-----------------------------------------------------------GetSecetionID---------------------------------------
    public void getMRUSecetionId() {
        // Without a connection no request is made and only the network dialog is shown, so the
        // spinner stays empty.
        boolean isConnected = CustomNetworkConnectivity.getInstance().checkInternetConnection(CloseMRUActivity.this);
        if (isConnected) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Token", "YOUR_API_TOKEN");
            // The user is identified to the server by the mobile number held in SharedPrefs.
            params.put("UserCode", SharedPrefs.getMobileNo(CloseMRUActivity.this));

            if (pd != null) {
                pd.show();
            }
            CustomVolley.getInstance().getVolley(CloseMRUActivity.this, "https://meterreading.example/api/AndroidApi/BindSectionID", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    // The list is cleared before parsing, so a repeated call does not add the IDs
                    // twice.
                    secetionIDlist.clear();
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray tabularArray = new JSONArray(response);
                            // A first object carrying "Error" means no sections: the method
                            // returns with the spinner left unset. An empty array makes
                            // getJSONObject(0) throw a JSONException, which the catch below
                            // prints, with the same result.
                            if (tabularArray.getJSONObject(0).has("Error")) {
                                return;
                            } else {
                                for (int i = 0; i < tabularArray.length(); i++) {
                                    JSONObject tabularData = tabularArray.getJSONObject(i);
                                    // getString throws for an object without SectionID, which ends
                                    // parsing through the catch before the adapter is set.
                                    secetionIDlist.add(tabularData.getString("SectionID"));
                                }

                                if (secetionIDlist.size() >= 0) {
                                    // The placeholder goes to index 0 after the IDs are collected,
                                    // so position 0 is always the no-section entry; for the IDs
                                    // 101 and 102 the list becomes placeholder, 101, 102.
                                    secetionIDlist.add(0, "Select Section Id");
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(CloseMRUActivity.this, android.R.layout.simple_spinner_item, secetionIDlist);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spn_sectionId.setAdapter(adapter);
                                }

                                // A newly set adapter starts at position 0, the placeholder, so
                                // this normally requests the list with an empty section.
                                if (!spn_sectionId.getSelectedItem().toString().equalsIgnoreCase("Select Section Id")) {
                                    postCloseMRUList(spn_sectionId.getSelectedItem().toString().trim());
                                } else {
                                    postCloseMRUList("");

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network failure only the progress dialog is dismissed; no message is
                    // shown and the spinner keeps its previous adapter.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            });
        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(CloseMRUActivity.this);
        }
    }


    //-----------------------------------------------------------Post to the server section --------------------------
    public void postCloseMRUList(String section) {
        boolean isConnected = CustomNetworkConnectivity.getInstance().checkInternetConnection(CloseMRUActivity.this);
        if (isConnected) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Token", "YOUR_API_TOKEN");
            // An empty string asks for the list without a section filter; the spinner listener and
            // getMRUSecetionId both pass it for the placeholder.
            params.put("SectionID", section);
            if (pd != null) {
                pd.show();
            }
            CustomVolley.getInstance().postVolley(CloseMRUActivity.this, "https://meterreading.example/api/AndroidApi/BindCloseMRUList", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // Old table content is removed before the response is checked, so an empty
                    // response leaves the area blank, not stale.
                    linearLayout.removeAllViews();
                    if (response != null && !response.isEmpty()) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                            // A first object with "Error" switches from the table to the error
                            // panel; otherwise the table is built and the error panel is hidden.
                            if (jsonArray.getJSONObject(0).has("Error")) {
                                scrollHroiz.setVisibility(View.GONE);
                                linearError.setVisibility(View.VISIBLE);
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } else {
                                scrollHroiz.setVisibility(View.VISIBLE);
                                linearError.setVisibility(View.GONE);
                                // The response string is parsed again inside the table builder;
                                // the purple colour is used only for the header row.
                                linearLayout.addView(getTabularFormData(CloseMRUActivity.this, response, Color.argb(255, 103, 58, 183)));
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
                        // The failure dialog sits inside the isShowing check, so it appears only
                        // while the progress dialog was still up.
                        CustomAlertDialog.getInstance().customExceptionDialog(CloseMRUActivity.this, error.getMessage());
                    }

                }
            });
        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(CloseMRUActivity.this);
        }
    }

    //********************************************Generate Tabular Data********************************************//
    @NonNull
    public TableLayout getJsonDataInTabularFormWithClickEvent(@NonNull Context context, @NonNull String jsonArrayString, int color) {
        TableLayout table_layout = new TableLayout(context);
        FrameLayout.LayoutParams tableLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        table_layout.setLayoutParams(tableLayoutParams);
        try {
            JSONArray tabularArray = new JSONArray(jsonArrayString);

            //--------------------------------------No records found--------------------------------------------
            if (tabularArray.getJSONObject(0).has("Error")) {

                TextView textView = new TextView(context);
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 10, 10, 10);
                textView.setTextColor(Color.argb(255, 255, 109, 0));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(layoutParams);
                textView.setText("No records found!");

                TableRow noRecord = new TableRow(context);
                TableLayout.LayoutParams recordLayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
                recordLayout.setMargins(5, 5, 5, 5);
                noRecord.setLayoutParams(recordLayout);
                noRecord.addView(textView);
                table_layout.addView(noRecord);
                return table_layout;
            }
            //---------------------------------------------------------------------------------------------
            List<String> removeAbleList = new ArrayList<>();
            // The first object sets both the hidden columns and the column list for every row.
            JSONObject removeAbleObj = tabularArray.getJSONObject(0);
            if (removeAbleObj.has("RemoveColumns")) {
                String removeString = removeAbleObj.getString("RemoveColumns");
                String[] values = {removeString};
                // RemoveColumns is a comma list of keys to hide; "A,B" gives A and B, and a value
                // with no comma is hidden as one key.
                Collections.addAll(removeAbleList, removeString.contains(",") ? removeString.split(",") : values);
            } else if (removeAbleObj.has("TotalRecord") || removeAbleObj.has("PageSize") || removeAbleObj.has("Columns")
                    || removeAbleObj.has("AllTaskIDS") || removeAbleObj.has("RowNumber")) {
                // Without RemoveColumns, any one of these bookkeeping keys causes all five to be
                // hidden together.
                String removeString[] = {"TotalRecord", "PageSize", "Columns", "AllTaskIDS", "RowNumber"};
                Collections.addAll(removeAbleList, removeString);
            }

            List<String> headerList = new ArrayList<>();
            headerList.clear();
            Iterator<String> headerIterator = removeAbleObj.keys();
            // The do-while reads one key before checking hasNext, so an empty first object throws
            // NoSuchElementException, which the outer catch takes, returning an empty table.
            do {
                headerList.add(headerIterator.next());
            }
            while (headerIterator.hasNext());

            for (int i = 0; i < headerList.size(); i++) {
                // removeAll takes out every match in one call, so repeating it inside the loop
                // leaves the same list.
                headerList.removeAll(removeAbleList);
            }

            TableRow tableRow = new TableRow(context);
            TableLayout.LayoutParams rowLayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            rowLayout.setMargins(5, 5, 5, 5);
            tableRow.setBackgroundColor(color);
            tableRow.setLayoutParams(rowLayout);

            // Each header cell is followed by a 2-pixel white view that serves as the column
            // divider, so the header row holds twice as many views as there are columns.
            for (String header : headerList) {
                TextView textView = new TextView(context);
                textView.setText(header);
                textView.setTextColor(Color.WHITE);
                textView.setPadding(20, 20, 20, 20);
                textView.setTextSize(17f);
                View columnView = new View(context);
                columnView.setBackgroundColor(Color.WHITE);
                TableRow.LayoutParams columnLayout = new TableRow.LayoutParams(2, TableRow.LayoutParams.MATCH_PARENT);
                columnView.setLayoutParams(columnLayout);
                tableRow.addView(textView);
                tableRow.addView(columnView);// Add separator line
            }
            table_layout.addView(tableRow);
            //*****************************Dynamically inserting data into table******************************************
            for (int i = 0; i < tabularArray.length(); i++) {
                JSONObject tabularObj = tabularArray.getJSONObject(i);
                List<String> valueList = new ArrayList<>();
                for (int j = 0; j < headerList.size(); j++) {
                    // Values are read by header key, so every row follows the first object's
                    // columns; a JSON null comes back as the text "null" and is shown blank. For
                    // {"MRU":"M01","Remarks":null} the row becomes "M01" and "". A key missing
                    // from a later object makes getString throw, and the table stops at the
                    // previous row.
                    valueList.add((tabularObj.getString(headerList.get(j)).equalsIgnoreCase("null")) ? "" : tabularObj.getString(headerList.get(j)));
                }


                TableRow tableRowData = new TableRow(context);
                TableLayout.LayoutParams rowLayoutData = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                rowLayoutData.setMargins(5, 5, 5, 5);
                tableRowData.setLayoutParams(rowLayoutData);

                for (final String cellText : valueList) {
                    TextView textView = new TextView(context);
                    // Cell text is parsed as HTML, so link markup shows as its text while cellText
                    // keeps the raw markup for the click handler.
                    textView.setText(Html.fromHtml(cellText));
                    textView.setPadding(20, 10, 20, 10);
                    textView.setTextSize(15f);
                    // Cells holding a link open the close dialog for the MRU named in the link arguments
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (cellText.contains("<a class=")) {

                                    // The arguments are the text between the first "(" and the
                                    // first ")". For a cell like <a class='b'
                                    // onclick="Close('M01','5','7')"> they are 'M01','5','7',
                                    // giving M01, 5 and 7 once the quotes are removed.
                                    String attributes = cellText.substring(cellText.indexOf("(") + 1, cellText.indexOf(")"));
                                    String mruName = attributes.split(",")[0].replace("'", "");
                                    // With a comma but fewer than three parts, the index 2 read
                                    // throws, and the catch shows that exception in a dialog
                                    // instead of opening the close dialog.
                                    String assignId = attributes.contains(",") ? attributes.split(",")[1].replace("'", "") : "";
                                    String counterId = attributes.contains(",") ? attributes.split(",")[2].replace("'", "") : "";

                                    // Only the MRU name is passed on; it becomes both the dialog
                                    // title and the AssignMRUList value sent when the MRU is
                                    // closed.
                                    followUpOptionsDialog(mruName);
                                }
                            } catch (Exception e) {
                                CustomAlertDialog.getInstance().customExceptionDialog(CloseMRUActivity.this, e.getMessage());
                            }

                        }
                    });
                    tableRowData.addView(textView);

                    View columnViewData = new View(context);
                    columnViewData.setBackgroundColor(Color.DKGRAY);
                    TableRow.LayoutParams columnLayoutData = new TableRow.LayoutParams(2, TableRow.LayoutParams.MATCH_PARENT);
                    columnViewData.setLayoutParams(columnLayoutData);
                    tableRowData.addView(columnViewData);// Add separator line
                }
                // The row index counts data rows only, so the first data row is light gray and the
                // colours alternate from there.
                if (i % 2 == 0) {
                    tableRowData.setBackgroundColor(Color.LTGRAY);
                } else {
                    tableRowData.setBackgroundColor(Color.WHITE);
                }
                table_layout.addView(tableRowData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress dialog is dismissed again here, because the table can be built after the
        // response callback has already dismissed it.
        progressBar();
        return table_layout;
    }

    @NonNull
    public NestedScrollView getTabularFormData(@NonNull Context context, @NonNull String responseData, int color) {
        NestedScrollView nestedScrollView = new NestedScrollView(context);
        nestedScrollView.addView(getJsonDataInTabularFormWithClickEvent(context, responseData, color));
        return nestedScrollView;
    }

    public void progressBar() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }


    /*****************************************************Dialog Box****************/

    public void followUpOptionsDialog(final String mruname) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CloseMRUActivity.this);

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(CloseMRUActivity.this);
        View mView = layoutInflaterAndroid.inflate(R.layout.dailogbox, null);
        alertDialogBuilder.setView(mView);

        txt_Remarks = mView.findViewById(R.id.txt_Remarks);

        // Both AlertDialog buttons dismiss the dialog after their handler runs, so after an empty
        // remark the dialog still closes and the user must click the cell again.
        alertDialogBuilder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty field, or one of spaces only, is rejected.
                        if (!txt_Remarks.getText().toString().trim().isEmpty()) {
                            postCloseMRU(mruname, txt_Remarks.getText().toString().trim());
                        } else {
                            Toast.makeText(CloseMRUActivity.this, "Please Enter Remarks", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        alertDialogBuilder.setTitle("Close MRU[" + mruname + "]");
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    //-----------------------------------------------------------Post Server Data------------------------------------
    public void postCloseMRU(String mruName, String remark) {
        boolean isConnected = CustomNetworkConnectivity.getInstance().checkInternetConnection(CloseMRUActivity.this);
        if (isConnected) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Token", "YOUR_API_TOKEN");
            // The MRU name from the clicked link is sent as AssignMRUList, together with the
            // trimmed remark.
            params.put("AssignMRUList", mruName);
            params.put("Remarks", remark);
            if (pd != null) {
                pd.show();
            }
            CustomVolley.getInstance().postVolley(CloseMRUActivity.this, "https://meterreading.example/api/AndroidApi/CloseMRU", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray tabularArray = new JSONArray(response);
                            if (tabularArray.getJSONObject(0).has("Error")) {
                                // The server's Error text is shown in a dialog and the list is not
                                // reloaded.
                                CustomAlertDialog.getInstance().customExceptionDialog(CloseMRUActivity.this, tabularArray.getJSONObject(0).getString("Error"));
                                return;
                            } else {
                                // On success the first object is expected to hold Result; its
                                // absence throws a JSONException, which is printed, and no reload
                                // happens.
                                String resultMsg = tabularArray.getJSONObject(0).getString("Result");
                                Toast.makeText(CloseMRUActivity.this, resultMsg, Toast.LENGTH_SHORT).show();

                                // After a close, the list is reloaded for the section the
                                // spinner shows.
                                postCloseMRUList(spn_sectionId.getSelectedItem().toString().equalsIgnoreCase("Select Section Id") ? "" : spn_sectionId.getSelectedItem().toString().trim());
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
                        // As in postCloseMRUList, the failure message appears only while the
                        // progress dialog was still showing.
                        CustomAlertDialog.getInstance().customExceptionDialog(CloseMRUActivity.this, error.getMessage());
                    }

                }
            });
        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(CloseMRUActivity.this);
        }
    }


}
