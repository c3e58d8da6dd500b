/*
 * Shows the completed meter readings for one MRU as a table built at runtime from a JSON array.
 * onCreate takes the MRU from the launching intent's "MRU" extra, or from SharedPrefs when the
 * extra is missing or empty, and passes it to getMRUDoneLst, which sends the token, stored mobile
 * number and MRU through CustomVolley. A response that is not an error goes through
 * getTabularFormData into getJsonDataInTabularFormWithClickEvent, which takes its columns from the
 * first object's keys and adds one row for each object. Tapping a cell whose text holds an anchor
 * opens ShowListActivity with IDs parsed from that text, and both back and the home arrow lead to
 * DashBoardActivity.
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
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.meterreading.R;
import sipl.meterreading.base.SharedPrefs.SharedPrefs;
import sipl.meterreading.base.utils.CustomAlertDialog;
import sipl.meterreading.base.utils.CustomNetworkConnectivity;
import sipl.meterreading.base.utils.CustomProgressDialog;
import sipl.meterreading.base.utils.CustomVolley;

public class DoneReadingListActivity extends AppCompatActivity {

    public static final String TAG = DoneReadingListActivity.class.getSimpleName();
   TextView txtMRU;
    LinearLayout linearLayout;
    HorizontalScrollView scrollHroiz;
    /**
     * Progress dialog created in atttachID, shown while the request runs and dismissed in both
     * callbacks.
     */
    Dialog pd;
    /**
     * Stays empty unless the intent carries an MRU, and empty selects the SharedPrefs fallback in
     * onCreate.
     */
    String MRU = "";
    LinearLayout linearError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done_reading_list);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Done Reading");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            // Must run before getMRUDoneLst and the setText calls, because those use pd, the
            // layouts and txtMRU, which stay null until it runs.
            atttachID();
            if (getIntent() != null && getIntent().getStringExtra("MRU") != null) {
                MRU = getIntent().getStringExtra("MRU");
            }
            // An MRU from the intent is shown bare, while the stored one gets the "MRU : " prefix.
            if (!MRU.isEmpty()) {
                getMRUDoneLst(MRU);
                txtMRU.setText(MRU);
            } else {
                getMRUDoneLst(SharedPrefs.getMRU(this));
                txtMRU.setText("MRU : " + SharedPrefs.getMRU(this));
            }
        } catch (Exception ex) {
            // Any setup exception is swallowed, so the screen keeps whatever was already set up.
            ex.getMessage();
        }
    }

    /**
     * Looks up the views the response callbacks switch between and creates the progress dialog.
     */
    public void atttachID() {
        pd = CustomProgressDialog.getInstance().customProgressDialog(this);
        linearLayout = findViewById(R.id.linearLayout);
        scrollHroiz = findViewById(R.id.scrollHroiz);
        linearError = findViewById(R.id.linearError);
        txtMRU = findViewById(R.id.txtMRU);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity, and the dashboard is then started
        // explicitly.
        super.onBackPressed();
        goToActivity(this, DashBoardActivity.class);
    }

    /**
     * Starts the given activity and finishes this one, so it does not stay on the back stack.
     */
    public void goToActivity(Context context, Class className) {
        Intent intent = new Intent(context, className);
        startActivity(intent);
        finish();
    }

    /**
     * getMRUDoneLst :- Get the list of completed readings for the given MRU
     */
    public void getMRUDoneLst(String MRU) {
        // With no connection only the network dialog appears and no request is sent.
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("Token", "YOUR_API_TOKEN");
            hashMap.put("UserCode", SharedPrefs.getMobileNo(this));
            hashMap.put("MRU", MRU);
            if (pd != null)
                pd.show();
            CustomVolley.getInstance().getVolley(this, "https://beta.maker.example/meterapp/api/AndroidApi/ReadingCompleteList", hashMap, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    // Clears the previous table so that repeated calls do not stack tables, even
                    // when the response then turns out empty.
                    linearLayout.removeAllViews();
                    // A null or empty response leaves the layout cleared and the current
                    // visibility of the table and error panel unchanged.
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Only the first element is checked, and an "Error" key there means no
                            // rows. An empty array makes getJSONObject(0) throw, and the catch
                            // below then shows the error panel.
                            JSONObject object = jsonArray.getJSONObject(0);
                            if (object.has("Error")) {
                                scrollHroiz.setVisibility(View.GONE);
                                linearError.setVisibility(View.VISIBLE);
                            } else {
                                scrollHroiz.setVisibility(View.VISIBLE);
                                linearError.setVisibility(View.GONE);
                                // The colour is opaque purple (103, 58, 183) and becomes the
                                // heading row's background.
                                linearLayout.addView(getTabularFormData(DoneReadingListActivity.this, response, Color.argb(255, 103, 58, 183)));
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            scrollHroiz.setVisibility(View.GONE);
                            linearError.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    // A failed request does not clear linearLayout, so any table from an earlier
                    // load stays visible under the dialog.
                    CustomAlertDialog.getInstance().customExceptionDialog(DoneReadingListActivity.this, volleyError.getMessage());
                }
            });
        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(this);
        }
    }

    /**
     * getJsonDataInTabularFormWithClickEvent :- Build a table from the JSON data; cells holding a link open ShowListActivity
     */
    public TableLayout getJsonDataInTabularFormWithClickEvent(@NonNull Context context, @NonNull String jsonDataString, int colorCode) {
        // MATCH_PARENT width and WRAP_CONTENT height let the table fill its parent horizontally
        // and grow with its rows.
        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        );
        try {
            JSONArray jsonArray = new JSONArray(jsonDataString);
            // Returns a one-row table holding only a centred orange message. In getMRUDoneLst this
            // case has already been handled before the call.
            if (jsonArray.getJSONObject(0).has("Error")) {
                TextView textView = new TextView(context);
                TableRow.LayoutParams textLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                textLayoutParams.setMargins(10, 10, 10, 10);
                textView.setTextColor(Color.argb(255, 255, 109, 0));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(textLayoutParams);
                textView.setText("No records found!");
                TableRow tableRow = new TableRow(context);
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(5, 5, 5, 5);
                tableRow.setLayoutParams(layoutParams);
                tableRow.addView(textView);
                tableLayout.addView(tableRow);
                return tableLayout;
            }
            List<String> columnNames = new ArrayList<>();
            List<String> removeColumnLst = new ArrayList<>();
            String removeColumnNames = "";
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // RemoveColumns is a comma-separated list, so "A,B" removes columns A and B and "A"
            // alone removes A. Names must match keys exactly, so a space after a comma stays part
            // of the name.
            if (jsonObject.has("RemoveColumns")) {
                removeColumnNames = jsonObject.getString("RemoveColumns");
                String[] removeColumns = {removeColumnNames};
                if (removeColumnNames.contains(",")) {
                    removeColumns = new String[removeColumnNames.split(",").length];
                }
                Collections.addAll(removeColumnLst, removeColumnNames.contains(",") ? removeColumnNames.split(",") : removeColumns);
            } else if (jsonObject.has("TotalRecord") || jsonObject.has("PageSize") || jsonObject.has("Columns") || jsonObject.has("AllTaskIDS") || jsonObject.has("RowNumber")) {
                removeColumnLst.addAll(Arrays.asList("TotalRecord", "PageSize", "Columns", "AllTaskIDS", "RowNumber"));
            }

            columnNames.clear();
            // Column order follows the first object's key iteration. An empty first object makes
            // next() throw, and the outer catch then returns an empty table.
            Iterator<String> iterator = jsonObject.keys();
            do {
                columnNames.add(iterator.next());
            }
            while (iterator.hasNext());
            for (int i = 0; i < columnNames.size(); i++) {
                // removeAll drops every matching name. The RemoveColumns key itself stays a column
                // unless its own list names it.
                columnNames.removeAll(removeColumnLst);
            }
            //for set column name heading
            TableRow headingsRow = new TableRow(context);
            TableLayout.LayoutParams headingsLayout = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            headingsLayout.setMargins(5, 5, 5, 5);
            // The heading row takes the caller's colour, and each heading is followed by a 2px
            // white divider so it lines up with the 2px cell dividers below.
            headingsRow.setBackgroundColor(colorCode);
            headingsRow.setLayoutParams(headingsLayout);
            for (String columnName : columnNames) {
                TextView textViewHeading = new TextView(context);
                textViewHeading.setText(columnName);
                textViewHeading.setTextColor(Color.WHITE);
                textViewHeading.setPadding(20, 20, 20, 20);
                textViewHeading.setTextSize(17);
                //View for set separator.
                View viewSeparatorH = new View(context);
                viewSeparatorH.setBackgroundColor(Color.WHITE);
                TableRow.LayoutParams params1 = new TableRow.LayoutParams(2, TableRow.LayoutParams.MATCH_PARENT);
                viewSeparatorH.setLayoutParams(params1);
                headingsRow.addView(textViewHeading);
                headingsRow.addView(viewSeparatorH);
            }
            tableLayout.addView(headingsRow);

            // Every element becomes a row, including the first, whose keys defined the columns.
            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject object = jsonArray.getJSONObject(k);
                final List<String> rowData = new ArrayList<>();
                for (int i = 0; i < columnNames.size(); i++) {
                    // getString throws if an object lacks a column, and the outer catch then stops
                    // adding rows. A stored JSON null comes back as the text "null" and is shown
                    // blank.
                    rowData.add(object.getString(columnNames.get(i)).equalsIgnoreCase("null") ? "" : object.getString(columnNames.get(i)));
                }
                TableRow tableRow = new TableRow(context);
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 5, 5, 5);
                tableRow.setLayoutParams(layoutParams);
                for (final String cellText : rowData) {
                    TextView cellTextView = new TextView(context);
                    // Cell text is rendered as HTML, so anchor markup shows only its visible text,
                    // while the click handler below checks the raw string.
                    cellTextView.setText(Html.fromHtml(cellText));
                    cellTextView.setPadding(20, 10, 20, 10);
                    cellTextView.setTextSize(15);
                    cellTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // For a cell such as <a class="x" onclick="f('M1',C2)">, the text
                                // between the first "(" and first ")" is 'M1',C2, which gives
                                // meterID M1 with its quotes removed and ConsumerId C2 as written.
                                if (cellText.contains("<a class=")) {
                                    // With no "(", indexOf gives -1 and the substring starts at 0.
                                    // With no ")", substring throws and the catch shows the
                                    // message in a dialog.
                                    String newLinkLst = cellText.substring(cellText.indexOf("(") + 1, cellText.indexOf(")"));
                                    String meterID = "";
                                    String ConsumerId = "";
                                    if (newLinkLst.contains(",")) {
                                        meterID = newLinkLst.split(",")[0].replace("'", "");
                                        String Id = newLinkLst.substring(newLinkLst.indexOf(","), newLinkLst.length() - 1);
                                        Matcher match = Pattern.compile("").matcher(Id);
                                        if (!match.matches()) {
                                            ConsumerId = newLinkLst.split(",")[1];
                                        }
                                    } else {
                                        // Without a comma the whole inner text, quotes stripped,
                                        // is the meter ID and ConsumerId stays empty.
                                        meterID = newLinkLst.replace("'", "");
                                    }
                                    Intent intent = new Intent(DoneReadingListActivity.this, ShowListActivity.class);
                                    intent.putExtra("MeterId", meterID);
                                    intent.putExtra("ConsumerId", ConsumerId);
                                    intent.putExtra("Type", "MeterNo");
                                    intent.putExtra("PageType", "DoneList");
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                CustomAlertDialog.getInstance().customExceptionDialog(DoneReadingListActivity.this, e.getMessage());
                            }
                        }
                    });
                    tableRow.addView(cellTextView);
                    View viewSeparator = new View(context);
                    viewSeparator.setBackgroundColor(Color.DKGRAY);
                    TableRow.LayoutParams param = new TableRow.LayoutParams(2, TableRow.LayoutParams.MATCH_PARENT);
                    viewSeparator.setLayoutParams(param);
                    tableRow.addView(viewSeparator);
                }

                // Rows alternate starting with k = 0, so the first data row is light grey and the
                // next one white.
                if (k % 2 == 0) {
                    tableRow.setBackgroundColor(Color.LTGRAY);
                } else {
                    tableRow.setBackgroundColor(Color.WHITE);
                }
                tableLayout.addView(tableRow);
            }
        } catch (Exception ex) {
            // On any failure the table built so far is returned, for example headings plus the
            // rows added before a missing key.
            ex.printStackTrace();
        }
        return tableLayout;
    }

    /**
     * getTabularFormData :- Add data in nestedscrollview.
     */
    public NestedScrollView getTabularFormData(@NonNull Context context, @NonNull String jsonstringData, int colorCode) {
        // NestedScrollView scrolls vertically, despite the variable name.
        NestedScrollView objScrollHorizontal = new NestedScrollView(context);
        objScrollHorizontal.addView(getJsonDataInTabularFormWithClickEvent(context, jsonstringData, colorCode));
        return objScrollHorizontal;
    }
}
