/*
 * Dashboard screen for meter reading. It loads the user's MRU list into a spinner, shows reading
 * counts for the chosen MRU, and opens the reading, pending, done and admin screens. onCreate
 * binds the views, starts the asynchronous MRU request, installs the listeners, then asks for
 * counts for the saved MRU or for the spinner's current entry. Picking a spinner entry stores it
 * in the "MRUCredentials" preferences and refreshes the counts, so the list can reselect that
 * entry the next time it loads. Index 0 of the spinner holds the "Select MRU" placeholder, and the
 * reading screens only open once a real entry is chosen.
 */
package sipl.meterreading.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.meterreading.R;
import sipl.meterreading.base.SharedPrefs.SharedPrefs;
import sipl.meterreading.base.sqlite.DataBaseHandlerSelect;
import sipl.meterreading.base.utils.CustomAlertDialog;
import sipl.meterreading.base.utils.CustomNetworkConnectivity;
import sipl.meterreading.base.utils.CustomProgressDialog;
import sipl.meterreading.base.utils.CustomVolley;

public class DashBoardActivity extends AppCompatActivity {
    public static final String TAG = "DashBoardActivity";

    /**
     * Progress dialog shared by both network requests. Each callback dismisses it only if it is
     * still showing, so whichever request returns first hides it.
     */
    Dialog pd;

    Spinner spn_mru;
    CardView cardView_MR;
    CardView cardView_PMR;
    CardView cardView_DMR;
    TextView txt_MeterReading;
    TextView txt_Pending;
    TextView txt_Done;
    CardView cardView_AssignToUser;
    CardView cardView_MISReport;
    CardView cardView_CloseMRU;


    MenuItem UserName;
    DataBaseHandlerSelect DBObjSel;

    /**
     * Backing list for the spinner adapter: the placeholder at index 0, followed by MRU names in
     * server order. It is cleared on each successful MRU response and changed in place by the
     * catch blocks below.
     */
    List<String> list = new ArrayList<String>();
    List<String> MrStatusList = new ArrayList<String>();
    /**
     * Replaced by a new ArrayAdapter each time the list is refilled, rather than being notified of
     * changes.
     */
    ArrayAdapter<String> commonAdp = null;


    /**
     * Bottom navigation offering the same three reading screens as the cards. Handled items return
     * true so they are consumed, and any other id returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            switch (item.getItemId()) {
                case R.id.MeterReading:
                    try {

                        // Position 0 is the placeholder, so only a real MRU gets through. The
                        // trimmed name goes to the next screen as the "MRU" extra, and this
                        // activity finishes so back does not return here.
                        if (spn_mru.getSelectedItemPosition() != 0) {
                            Intent it = new Intent(DashBoardActivity.this, MeterNoReadingActivity.class);
                            it.putExtra("MRU", spn_mru.getSelectedItem().toString().trim());
                            startActivity(it);
                            finish();
                        } else {
                            Toast.makeText(DashBoardActivity.this, "Please select MRU", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Reached if the spinner has no adapter yet: getSelectedItemPosition is
                        // then not 0, and getSelectedItem gives null. The placeholder is inserted
                        // at the front of the current list and the adapter is rebuilt, so the
                        // spinner offers at least that entry.
                        e.getMessage();
                        list.add(0, "Select MRU");
                        commonAdp = new ArrayAdapter<String>(DashBoardActivity.this, android.R.layout.simple_spinner_item, list);
                        commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spn_mru.setAdapter(commonAdp);
                    }

                    return true;
                case R.id.MeterReadingDone:
                    try {

                        // Same placeholder check as the reading item, but it opens the
                        // done-reading list.
                        if (spn_mru.getSelectedItemPosition() != 0) {
                            Intent it = new Intent(DashBoardActivity.this, DoneReadingListActivity.class);
                            it.putExtra("MRU", spn_mru.getSelectedItem().toString().trim());
                            startActivity(it);
                            finish();
                        } else {
                            Toast.makeText(DashBoardActivity.this, "Please select MRU", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                        list.add(0, "Select MRU");
                        commonAdp = new ArrayAdapter<String>(DashBoardActivity.this, android.R.layout.simple_spinner_item, list);
                        commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spn_mru.setAdapter(commonAdp);
                    }

                    return true;
                case R.id.MeterReadingPending:
                    try {

                        // Same placeholder check again, opening the pending-reading list.
                        if (spn_mru.getSelectedItemPosition() != 0) {
                            Intent it = new Intent(DashBoardActivity.this, PendingReadingListActivity.class);
                            it.putExtra("MRU", spn_mru.getSelectedItem().toString().trim());
                            startActivity(it);
                            finish();
                        } else {
                            Toast.makeText(DashBoardActivity.this, "Please select MRU", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                        list.add(0, "Select MRU");
                        commonAdp = new ArrayAdapter<String>(DashBoardActivity.this, android.R.layout.simple_spinner_item, list);
                        commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spn_mru.setAdapter(commonAdp);
                    }

                    return true;
            }

            return false;
        }

    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        // findItem returns null when the inflated menu lacks this id, and the user label is then
        // skipped.
        UserName = menu.findItem(R.id.action_name);
        if (UserName != null) {
            // The user name is read from the saved login preferences.
            UserName.setTitle("User: " + SharedPrefs.getUserName(DashBoardActivity.this));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout) {

            // Logout asks for confirmation; the "No" listener is empty, so declining changes
            // nothing.
            CustomAlertDialog.getInstance().customAlertDialog(DashBoardActivity.this, "LOGOUT!", "Do You want to logout now?", true, "No", new CustomAlertDialog.CustomClickListener() {
                @Override
                public void onCustomClick() {
                }
            }, "Yes", new CustomAlertDialog.CustomClickListener() {
                @Override
                public void onCustomClick() {
                    // Both the login and the saved MRU preferences are cleared before leaving, so
                    // the next login starts with no remembered MRU.
                    SharedPrefs.removeSharedPref(DashBoardActivity.this);
                    SharedPrefs.removeSharedPrefMRU(DashBoardActivity.this);
                    goToActivity(DashBoardActivity.this, LoginActivity.class);
                }
            }).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        try {
            // Order matters: the progress dialog, spinner and cards must be bound before the
            // request and the listeners use them.
            atttachID();//Attach all views by id

            // Returns at once; the spinner is filled later, inside the response callback.
            getMRULst();//Get MRU list

            setOnClickListener();//set click listener to all view

            // Admin and Supervisor, compared case-insensitively, see all six cards. Any other
            // group, or a missing group name, sees only the three reading cards.
            if (SharedPrefs.getUserGroupName(DashBoardActivity.this) != null && SharedPrefs.getUserGroupName(DashBoardActivity.this).equalsIgnoreCase("Admin") || SharedPrefs.getUserGroupName(DashBoardActivity.this) != null && SharedPrefs.getUserGroupName(DashBoardActivity.this).equalsIgnoreCase("Supervisor")) {
                cardView_MR.setVisibility(View.VISIBLE);
                cardView_PMR.setVisibility(View.VISIBLE);
                cardView_DMR.setVisibility(View.VISIBLE);
                cardView_AssignToUser.setVisibility(View.VISIBLE);
                cardView_MISReport.setVisibility(View.VISIBLE);
                cardView_CloseMRU.setVisibility(View.VISIBLE);
            } else {
                cardView_MR.setVisibility(View.VISIBLE);
                cardView_PMR.setVisibility(View.VISIBLE);
                cardView_DMR.setVisibility(View.VISIBLE);
                cardView_AssignToUser.setVisibility(View.GONE);
                cardView_MISReport.setVisibility(View.GONE);
                cardView_CloseMRU.setVisibility(View.GONE);
            }

            // With no saved MRU, counts are requested for the spinner's current entry, and the
            // placeholder maps to an empty MRU. When an MRU is saved, that name is used directly.
            if (!SharedPrefs.getSharedPrefsExiistanceMRU(DashBoardActivity.this)) {
                getCount(spn_mru.getSelectedItem().toString().trim().equalsIgnoreCase("Select MRU") ? "" : spn_mru.getSelectedItem().toString().trim());
            } else {
                getCount(SharedPrefs.getMRU(DashBoardActivity.this));
            }

        } catch (Exception e) {
            // Any exception above ends setup at the step where it occurs, and the steps after it
            // are skipped.
            e.getMessage();
        }
    }

    /**
     * Must run before getMRULst and setOnClickListener, which use pd, spn_mru and the cards found
     * here.
     */
    public void atttachID() {

        pd = CustomProgressDialog.getInstance().customProgressDialog(DashBoardActivity.this);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // Navigation items are routed to the listener field defined above.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        spn_mru = findViewById(R.id.spn_mru);

        cardView_MR = findViewById(R.id.cardView_MR);
        cardView_PMR = findViewById(R.id.cardView_PMR);
        cardView_DMR = findViewById(R.id.cardView_DMR);

        txt_MeterReading = findViewById(R.id.txt_MeterReading);
        txt_Pending = findViewById(R.id.txt_Pending);
        txt_Done = findViewById(R.id.txt_Done);

        cardView_AssignToUser = findViewById(R.id.cardView_AssignToUser);
        cardView_MISReport = findViewById(R.id.cardView_MISReport);
        cardView_CloseMRU = findViewById(R.id.cardView_CloseMRU);
    }

    public void setOnClickListener() {


        try {
            // Spinner changes drive both the saved MRU and the counters.
            spn_mru.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A real MRU is stored under "MRUCredentials" with Initialized set to true.
                    // commit writes synchronously before the counts are requested for that MRU.
                    if (!spn_mru.getSelectedItem().toString().equalsIgnoreCase("Select MRU")) {
                        {
                            parent.getItemAtPosition(position).toString();
                            SharedPreferences MRUCredentsSP = getSharedPreferences("MRUCredentials", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = MRUCredentsSP.edit();
                            editor.putBoolean("Initialized", true);
                            editor.putString("MRU", spn_mru.getSelectedItem().toString().trim());
                            editor.commit();
                            try {
                                getCount(spn_mru.getSelectedItem().toString().trim());
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    } else if (spn_mru.getSelectedItem().toString().equalsIgnoreCase("Select MRU")) {
                        try {
                            getCount("");
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            e.getMessage();
        }


        // Card handlers repeat the bottom navigation logic, with the same placeholder check and
        // the same catch fallback.
        cardView_MR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (spn_mru.getSelectedItemPosition() != 0) {
                        Intent it = new Intent(DashBoardActivity.this, MeterNoReadingActivity.class);
                        it.putExtra("MRU", spn_mru.getSelectedItem().toString().trim());
                        startActivity(it);
                        finish();
                    } else {
                        Toast.makeText(DashBoardActivity.this, "Please select MRU", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.getMessage();
                    list.add(0, "Select MRU");
                    commonAdp = new ArrayAdapter<String>(DashBoardActivity.this, android.R.layout.simple_spinner_item, list);
                    commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spn_mru.setAdapter(commonAdp);
                }
            }
        });

        // Pending card: it needs a real MRU and passes it as the "MRU" extra.
        cardView_PMR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (spn_mru.getSelectedItemPosition() != 0) {
                        Intent it = new Intent(DashBoardActivity.this, PendingReadingListActivity.class);
                        it.putExtra("MRU", spn_mru.getSelectedItem().toString().trim());
                        startActivity(it);
                        finish();
                    } else {
                        Toast.makeText(DashBoardActivity.this, "Please select MRU", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.getMessage();
                    list.add(0, "Select MRU");
                    commonAdp = new ArrayAdapter<String>(DashBoardActivity.this, android.R.layout.simple_spinner_item, list);
                    commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spn_mru.setAdapter(commonAdp);
                }
            }
        });

        // Done card: same check, opening the done-reading list.
        cardView_DMR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (spn_mru.getSelectedItemPosition() != 0) {
                        Intent it = new Intent(DashBoardActivity.this, DoneReadingListActivity.class);
                        it.putExtra("MRU", spn_mru.getSelectedItem().toString().trim());
                        startActivity(it);
                        finish();
                    } else {
                        Toast.makeText(DashBoardActivity.this, "Please select MRU", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.getMessage();
                    list.add(0, "Select MRU");
                    commonAdp = new ArrayAdapter<String>(DashBoardActivity.this, android.R.layout.simple_spinner_item, list);
                    commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spn_mru.setAdapter(commonAdp);
                }
            }
        });

        // The three admin cards need no MRU and open their screens directly. onCreate hides them
        // for groups other than Admin and Supervisor.
        cardView_AssignToUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent it = new Intent(DashBoardActivity.this, UserAssignActivity.class);
                    startActivity(it);
                    finish();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });

        cardView_MISReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent it = new Intent(DashBoardActivity.this, MISReportActivity.class);
                    startActivity(it);
                    finish();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });

        cardView_CloseMRU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent it = new Intent(DashBoardActivity.this, CloseMRUActivity.class);
                    startActivity(it);
                    finish();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });

    }

    //By this method we get MRU List
    public void getMRULst() {

        // When offline nothing is requested; the network dialog appears and the spinner keeps its
        // current adapter.
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(DashBoardActivity.this)) {

            final Map<String, String> parms = new HashMap<String, String>();
            // The request sends the token and the logged-in user's mobile number as UserCode.
            parms.put("Token", "YOUR_API_TOKEN");
            parms.put("UserCode", SharedPrefs.getMobileNo(DashBoardActivity.this));


            if (pd != null)
                pd.show();

            // Callbacks run after this method returns; the progress dialog stays up until one of
            // them dismisses it.
            CustomVolley.getInstance().getVolley(DashBoardActivity.this, "https://meter-api.example/app/api/AndroidApi/BindMRU", parms, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {

                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    // Cleared before parsing so repeated loads do not pile up names. A null or
                    // empty body then leaves the adapter as it was.
                    list.clear();

                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // A first element carrying "Error" means there is no list, so only the
                            // placeholder is offered. An empty array makes getJSONObject(0) throw
                            // and goes to the catch below.
                            if (jsonArray.getJSONObject(0).has("Error")) {
                                list.add(0, "Select MRU");
                                commonAdp = new ArrayAdapter<String>(DashBoardActivity.this, android.R.layout.simple_spinner_item, list);
                                commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spn_mru.setAdapter(commonAdp);

                            } else {

                                // Names are collected in server order and the placeholder is
                                // inserted at index 0 afterwards. For [{"MRU":"A1"},{"MRU":"B2"}]
                                // the list becomes ["Select MRU","A1","B2"].
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // getString throws JSONException when an element lacks "MRU",
                                    // which sends parsing to the catch with the names read so far.
                                    String mrname = jsonObject.getString("MRU");
                                    list.add(mrname);
                                }
                                list.add(0, "Select MRU");
                                commonAdp = new ArrayAdapter<String>(DashBoardActivity.this, android.R.layout.simple_spinner_item, list);
                                commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spn_mru.setAdapter(commonAdp);

                                // Restore the previously chosen MRU
                                if (SharedPrefs.getSharedPrefsExiistanceMRU(DashBoardActivity.this)) {
                                    int position;
                                    // getPosition compares entries with equals and returns -1 when
                                    // the saved MRU is absent from the fresh list; the placeholder
                                    // then stays selected.
                                    position = commonAdp.getPosition(SharedPrefs.getMRU(DashBoardActivity.this));
                                    if (position >= 0) {
                                        // With a saved "B2" and the example list above, the
                                        // position is 2. Selecting it triggers the spinner
                                        // listener, which saves the MRU again and refreshes the
                                        // counts.
                                        spn_mru.setSelection(position);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On malformed JSON the spinner shows the placeholder in front of
                            // whatever names were added before the failure.
                            list.add(0, "Select MRU");
                            commonAdp = new ArrayAdapter<String>(DashBoardActivity.this, android.R.layout.simple_spinner_item, list);
                            commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spn_mru.setAdapter(commonAdp);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    // As on the success path, the list is cleared first, so the spinner offers
                    // the placeholder once.
                    list.clear();
                    list.add(0, "Select MRU");
                    commonAdp = new ArrayAdapter<String>(DashBoardActivity.this, android.R.layout.simple_spinner_item, list);
                    commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spn_mru.setAdapter(commonAdp);
                }
            });
        } else {
            // Same offline handling as in getCount: a network dialog and no request.
            CustomAlertDialog.getInstance().customNetworkDialog(DashBoardActivity.this);
        }

    }

    /**
     * Starts the target and finishes this activity, so back does not return to the dashboard.
     * Logout uses it to reach the login screen.
     */
    public void goToActivity(Context context, Class clsActivity) {
        startActivity(new Intent(context, clsActivity));
        finish();
    }


    //By this method we get data viz total meter reading,total pending reading,total done reading
    public void getCount(final String mruName) {
        // Requests the three totals for one MRU. An empty name is sent when the placeholder is
        // selected or nothing is chosen.
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(DashBoardActivity.this)) {

            final Map<String, String> parms = new HashMap<String, String>();
            parms.put("Token", "YOUR_API_TOKEN");
            parms.put("UserCode", SharedPrefs.getMobileNo(DashBoardActivity.this));
            // The MRU value is sent as given, possibly empty; the server decides what an empty MRU
            // returns.
            parms.put("MRU", mruName);


            if (pd != null)
                pd.show();

            CustomVolley.getInstance().getVolley(DashBoardActivity.this, "https://meter-api.example/app/api/AndroidApi/CountOnBasisofMRU", parms, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // An "Error" object sets all three labels to zero.
                            if (jsonArray.getJSONObject(0).has("Error")) {
                                txt_MeterReading.setText("Meter Reading\n(0)");
                                txt_Pending.setText("Pending Meter Reading\n(0)");
                                txt_Done.setText("Done Meter Reading\n(0)");
                            } else {

                                // Only the first element is read, and the totals are shown as
                                // strings without conversion. TotalBill "120", TotalPending "45"
                                // and TotalDone "75" give "Meter Reading\n(120)", "Pending Meter
                                // Reading\n(45)" and "Done Meter Reading\n(75)".
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String totalBill = jsonObject.getString("TotalBill");
                                String totalPending = jsonObject.getString("TotalPending");
                                String totalDone = jsonObject.getString("TotalDone");
                                txt_MeterReading.setText("Meter Reading\n(" + totalBill + ")");
                                txt_Pending.setText("Pending Meter Reading\n(" + totalPending + ")");
                                txt_Done.setText("Done Meter Reading\n(" + totalDone + ")");
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, an empty array or a missing total key leaves all
                            // three labels at their previous values. All three getString calls run
                            // before any setText.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    // A transport failure shows the Volley error message in a dialog. The MRU
                    // request instead falls back to the placeholder without a dialog.
                    CustomAlertDialog.getInstance().customExceptionDialog(DashBoardActivity.this, error.getMessage());
                }
            });
        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(DashBoardActivity.this);
        }
    }
}
