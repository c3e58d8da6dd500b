/*
 * Lets the logged-in user assign a section's MRUs to another user. onCreate loads section IDs into
 * a spinner, and each edit of the user field fetches matching user codes for autocomplete. Tapping
 * the assign field loads that section's MRUs into a checkbox dialog, and OK writes the
 * comma-joined picks into the field. Save validates both fields and posts the assignment. All four
 * requests go through CustomVolley with the same tag and share the progress dialog pd, and each
 * reply is a JSON array whose first object carries "Error" on failure.
 */
package sipl.meterreading.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sipl.meterreading.R;
import sipl.meterreading.base.SharedPrefs.SharedPrefs;
import sipl.meterreading.base.models.AssignModel;
import sipl.meterreading.base.utils.CustomAlertDialog;
import sipl.meterreading.base.utils.CustomNetworkConnectivity;
import sipl.meterreading.base.utils.CustomProgressDialog;
import sipl.meterreading.base.utils.CustomVolley;

public class UserAssignActivity extends AppCompatActivity {

    /**
     * Tag passed with every CustomVolley request made here.
     */
    public static final String TAG = "UserAssignActivity";
    Spinner spn_sectionId;
    EditText txt_AssignTo;
    /**
     * One progress dialog shared by all requests; it is created in atttachID, and every show or
     * dismiss is null-checked.
     */
    Dialog pd;
    AutoCompleteTextView txtUserName;
    List<String> listUser = new ArrayList<>();
    /**
     * Autocomplete suggestions; replaced on each user lookup response.
     */
    List<String> userList = new ArrayList<>();
    /**
     * Section IDs backing the spinner, rebuilt on each section response.
     */
    List<String> secetionIDlist = new ArrayList<>();
    /**
     * MRUs for the chosen section. The same list object is handed to UserMultiListAdapter, so
     * checkbox state lives on these AssignModel objects and is dropped when the next MRU load
     * clears the list.
     */
    List<AssignModel> assignTo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_assign);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Assign To User");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            // Must run before setOnClickListener and getMRUSecetionId, because both use the views
            // and the dialog it looks up.
            atttachID();

            setOnClickListener();

            //binndSectionId
            getMRUSecetionId();

        } catch (Exception e) {
            e.getMessage();
        }

    }

    public void atttachID() {
        pd = CustomProgressDialog.getInstance().customProgressDialog(this);
        spn_sectionId = findViewById(R.id.spn_sectionId);
        txt_AssignTo = findViewById(R.id.txt_AssignTo);
        txtUserName = findViewById(R.id.txtUserName);
    }

    public void setOnClickListener() {
        // Each text change, typed or programmatic, sends a lookup. The clear after a successful
        // save also fires one, with an empty UserCode.
        txtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    getUserName(charSequence.toString());
                } catch (Exception e) {
                    CustomAlertDialog.getInstance().customExceptionDialog(UserAssignActivity.this, e.getMessage());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //onClick txt_AssignTo
        txt_AssignTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The spinner's selected text is the section sent to the server. With no
                    // sections loaded there is no selected item, so the resulting exception is
                    // caught and nothing is fetched.
                    getMRUBasisOnSecetionId(spn_sectionId.getSelectedItem().toString());

                } catch (Exception e) {
                    e.getMessage();
                }

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_save:
                try {
                    // validate shows its own toast and focus change on failure, so nothing else
                    // happens here in that case.
                    if (validate()) {
                        // A picked suggestion in the form "name:code" is reduced to the text after
                        // the first colon, for example "X : 42" becomes "42". Text without a colon
                        // is sent as typed, trimmed.
                        postAssignToUser(txt_AssignTo.getText().toString().trim(), txtUserName.getText().toString().trim().contains(":") ? txtUserName.getText().toString().trim().split(":", -1)[1].trim() : txtUserName.getText().toString().trim());

                    }

                } catch (Exception e) {
                    e.getMessage();
                }

                // The click is consumed whether or not validation passed or the post was sent.
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and the dashboard is then started
        // explicitly. The home button also routes here, so leaving this screen always lands on
        // DashBoardActivity.
        super.onBackPressed();
        Intent i = new Intent(UserAssignActivity.this, DashBoardActivity.class);
        startActivity(i);
        finish();
    }


    //get userName
    public void getUserName(String UserCode) {
        // Offline, no request is made and only the network dialog is shown. The same rule applies
        // to the other three requests.
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {

            HashMap<String, String> params = new HashMap<>();
            params.put("Token", "YOUR_API_TOKEN");
            // The current field text is the search key, so one request is made per edit, with no
            // debounce.
            params.put("UserCode", UserCode);

            CustomVolley.getInstance().getVolley(this, "https://meter-api.example/MeterApp/api/AndroidApi/DrillDownForUser", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    // Cleared before the reply is checked, so the list never mixes results from
                    // two lookups.
                    userList.clear();
                    if (response != null && !response.isEmpty()) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // An empty array makes getJSONObject(0) throw JSONException, which is
                            // caught below. The same applies to the other three response handlers.
                            if (!jsonArray.getJSONObject(0).has("Error")) {

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    userList.add(jsonObject.getString("UserCode"));

                                }
                                // A fresh adapter is attached per response and holds the shared
                                // userList.
                                ArrayAdapter arrayAdapter = new ArrayAdapter(UserAssignActivity.this, android.R.layout.simple_list_item_1, userList);
                                txtUserName.setAdapter(arrayAdapter);
                                // Suggestions appear after a single typed character.
                                txtUserName.setThreshold(1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // This request never shows pd, so this only closes a dialog left open by
                    // another request.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            });


        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(this);
        }
    }

    //get SectionId
    public void getMRUSecetionId() {
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {

            HashMap<String, String> params = new HashMap<>();
            params.put("Token", "YOUR_API_TOKEN");
            // Sections are looked up with the logged-in user's mobile number as the UserCode.
            params.put("UserCode", SharedPrefs.getMobileNo(UserAssignActivity.this));
            if (pd != null)
                pd.show();

            CustomVolley.getInstance().getVolley(this, "https://meter-api.example/MeterApp/api/AndroidApi/BindSectionID", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    // The dialog is closed first, before parsing, so it also goes away when the
                    // body is empty or malformed.
                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    secetionIDlist.clear();
                    if (response != null && !response.isEmpty()) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (!jsonArray.getJSONObject(0).has("Error")) {

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    secetionIDlist.add(jsonObject.getString("SectionID"));

                                }
                                if (secetionIDlist.size() >= 0) {
                                    // Simple spinner layouts; each item's text is the SectionID
                                    // string as the server returned it.
                                    ArrayAdapter arrayAdapter = new ArrayAdapter(UserAssignActivity.this, android.R.layout.simple_spinner_item, secetionIDlist);
                                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spn_sectionId.setAdapter(arrayAdapter);

                                }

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
                }
            });


        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(this);
        }
    }

    //getMRUBasisOnSecetionId
    public void getMRUBasisOnSecetionId(String secetionId) {
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {

            HashMap<String, String> params = new HashMap<>();
            params.put("Token", "YOUR_API_TOKEN");
            // The section ID comes from the spinner's selected item text.
            params.put("SectionID", secetionId);
            if (pd != null)
                pd.show();

            CustomVolley.getInstance().getVolley(this, "https://meter-api.example/MeterApp/api/AndroidApi/GetMRUBasisOnSectionID", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();


                    // Both lists are reset per response; assignTo is the list the dialog's adapter
                    // reads.
                    listUser.clear();
                    assignTo.clear();
                    if (response != null && !response.isEmpty()) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (!jsonArray.getJSONObject(0).has("Error")) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    AssignModel assignModel = new AssignModel();
                                    // Only the MRU name is taken from each object; isChecked keeps
                                    // its default, so every load starts with nothing ticked.
                                    assignModel.MruName = jsonObject.getString("MRU");
                                    assignTo.add(assignModel);

                                }
                                // The dialog opens only when at least one MRU came back; otherwise
                                // the only visible effect is pd closing.
                                if (assignTo.size() > 0) {
                                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(UserAssignActivity.this);
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    // Inflated without a parent because the AlertDialog hosts the
                                    // view.
                                    View view = inflater.inflate(R.layout.layout_emp_assign_dailogvox, null);
                                    RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
                                    builderSingle.setView(view);

                                    final UserMultiListAdapter userMultiListAdapter = new UserMultiListAdapter(UserAssignActivity.this, assignTo);
                                    recyclerView.setAdapter(userMultiListAdapter);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(UserAssignActivity.this));
                                    userMultiListAdapter.notifyDataSetChanged();

                                    //Click on CANCEL  button
                                    builderSingle.setNegativeButton(
                                            "CANCEL",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancel leaves txt_AssignTo unchanged, but the
                                                    // ticks stay on the shared models until the next
                                                    // load clears them.
                                                    dialog.dismiss();
                                                }
                                            });

                                    //Click on OK  button
                                    builderSingle.setPositiveButton(
                                            "OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // A comma-joined list of ticked MRU names. With
                                                    // nothing ticked it is empty, which blanks the
                                                    // field, and validate later rejects that.
                                                    String selected = userMultiListAdapter.getSelectedOnes();
                                                    txt_AssignTo.setText(selected.trim());
                                                    dialog.dismiss();

                                                }
                                            });

                                    builderSingle.create().show();
                                }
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
                }
            });

        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(this);
        }
    }

    //postAssignToUser
    public void postAssignToUser(String AssignMRUList, String AssignTo) {
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(this)) {

            HashMap<String, String> params = new HashMap<>();
            params.put("Token", "YOUR_API_TOKEN");
            // The comma-separated MRU names exactly as placed in txt_AssignTo by the dialog.
            params.put("AssignMRUList", AssignMRUList);
            // The creator is recorded as the logged-in user's mobile number.
            params.put("CreatedBy", SharedPrefs.getMobileNo(UserAssignActivity.this));
            params.put("AssignTo", AssignTo);
            params.put("Type", "Assign");
            if (pd != null)
                pd.show();

            // The only POST here; the other three calls use getVolley.
            CustomVolley.getInstance().postVolley(this, "https://meter-api.example/MeterApp/api/AndroidApi/AllocateMRUToUser", params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    if (response != null && !response.isEmpty()) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (!jsonArray.getJSONObject(0).has("Error")) {
                                // On success the server's "Res" text is toasted, and both fields
                                // are cleared so the next assignment starts empty.
                                String valueString = jsonArray.getJSONObject(0).getString("Res");
                                Toast.makeText(UserAssignActivity.this, valueString, Toast.LENGTH_SHORT).show();
                                txtUserName.getText().clear();
                                txt_AssignTo.getText().clear();

                            } else {
                                // The server's own error text is shown in the exception dialog.
                                CustomAlertDialog.getInstance().customExceptionDialog(UserAssignActivity.this, jsonArray.getJSONObject(0).getString("Error"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomAlertDialog.getInstance().customExceptionDialog(UserAssignActivity.this, e.getMessage());
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                        // The error dialog is shown only inside the pd check, so it appears only
                        // when the progress dialog was still up.
                        CustomAlertDialog.getInstance().customExceptionDialog(UserAssignActivity.this, error.getMessage());
                    }
                }
            });

        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(this);
        }
    }


    //validation
    public boolean validate() {
        // The user field is checked before the MRU field; the first empty one gets focus and a
        // toast, and the method returns false. The check is on untrimmed text.
        if (txtUserName.getText().toString().isEmpty()) {
            txtUserName.requestFocusFromTouch();
            Toast.makeText(UserAssignActivity.this, "Please Select User Name", Toast.LENGTH_SHORT).show();

            return false;
        } else if (txt_AssignTo.getText().toString().isEmpty()) {
            txt_AssignTo.requestFocusFromTouch();
            Toast.makeText(UserAssignActivity.this, "Please Select Assign To", Toast.LENGTH_SHORT).show();

            return false;

        }
        return true;
    }


    /**
     * Lists the MRUs with a checkbox each. Selection is stored in each AssignModel's isChecked
     * rather than in the views, so it survives recycling, and getSelectedOnes reads it back when
     * OK is pressed.
     */
    public class UserMultiListAdapter extends RecyclerView.Adapter<UserMultiListAdapter.ViewHolder> {
        Context context;
        List<AssignModel> mruList;

        public UserMultiListAdapter(Context context, List<AssignModel> mruList) {
            this.context = context;
            this.mruList = mruList;
        }

        @Override
        public UserMultiListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The item layout's root must be a CardView, because the cast fails otherwise.
            CardView v = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.emplist_rvadapter, viewGroup, false);
            UserMultiListAdapter.ViewHolder vh = new UserMultiListAdapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(UserMultiListAdapter.ViewHolder holder, final int position) {
            final CardView cardView = holder.cardView;
            final AssignModel mruItem = mruList.get(position);
            holder.txt_emp.setText(mruItem.MruName);
            // ViewHolders are recycled, so the box is reset from the model on every bind before
            // the listener is attached.
            holder.checkbox.setChecked(mruItem.isChecked);
            // The listener is replaced on each bind and captures the position at bind time. The
            // box's state after the click is written back to that model.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (holder.checkbox.isChecked()) {
                        checkSelected(true, position);
                    } else {
                        checkSelected(false, position);

                    }


                }
            });

        }

        /**
         * Sets isChecked only on the item at position; an out-of-range position changes nothing.
         * Example: with three items, checkSelected(true, 1) ticks only the second.
         */
        public void checkSelected(boolean b, int position) {
            for (int i = 0; i < mruList.size(); i++) {
                if (i == position) {
                    mruList.get(i).isChecked = b;
                    break;
                }
            }
        }

        public String getSelectedOnes() {
            // Copies only the names of ticked items into new models, leaving the shared list
            // untouched.
            List<AssignModel> items = new ArrayList<>();
            for (int i = 0; i < mruList.size(); i++) {
                if (mruList.get(i).isChecked) {
                    AssignModel assignModel = new AssignModel();
                    assignModel.MruName = mruList.get(i).MruName;
                    items.add(assignModel);
                }
            }


            String splitValue = "";
            String strData = "";
            // Names are joined with a trailing comma, then the last character is dropped. Example:
            // ticked "A" and "B" give strData "A,B," and splitValue "A,B". With nothing ticked the
            // loop never runs and "" is returned.
            for (int i = 0; i < items.size(); i++) {
                strData = strData + items.get(i).MruName.concat(",");
                splitValue = strData.substring(0, strData.length() - 1);

            }


            return splitValue;
        }


        @Override
        public int getItemCount() {
            // Item count follows the shared list, so it changes as soon as the activity clears or
            // refills assignTo.
            return mruList.size();
        }

        /**
         * Caches the checkbox and label looked up inside the card so binding needs no further view
         * lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            CheckBox checkbox;
            TextView txt_emp;

            public ViewHolder(CardView v) {
                super(v);
                cardView = v;
                checkbox=cardView.findViewById(R.id.checkbox);
                txt_emp = cardView.findViewById(R.id.txt_emp);

            }
        }
    }
}
