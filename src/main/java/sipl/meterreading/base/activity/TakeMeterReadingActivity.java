/*
 * Records one meter reading for a field user. On start it fetches the consumer's details from the
 * server and shows them as HTML, fills two spinners with meter statuses read from the local
 * database, and prefills the mobile, address, meter and DTR fields from the launching intent. The
 * photo button asks for camera and storage permission through PermissionsDispatcher, points the
 * camera app at a file in an app-specific pictures folder, and decodes a shrunken preview when the
 * camera returns. Saving validates the form according to the chosen status, Base64-encodes the
 * photo and posts everything to the update endpoint; on success it opens the bill download screen
 * and finishes. The fields photoFile, isMeter and isAadhar carry state from the button tap across
 * the camera round trip, and the saved-instance bundle keeps them if the activity is recreated.
 */
package sipl.meterreading.base.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import sipl.meterreading.R;
import sipl.meterreading.base.SharedPrefs.SharedPrefs;
import sipl.meterreading.base.sqlite.DataBaseHandlerSelect;
import sipl.meterreading.base.utils.CustomAlertDialog;
import sipl.meterreading.base.utils.CustomNetworkConnectivity;
import sipl.meterreading.base.utils.CustomProgressDialog;
import sipl.meterreading.base.utils.CustomVolley;

@RuntimePermissions
public class TakeMeterReadingActivity extends AppCompatActivity {

    /**
     * TAG labels the Volley requests in getMeterReadingNo and postMeterReadingDetails, while
     * APP_TAG names the photo subfolder and the log tag in getPhotoFileUri.
     */
    public static final String TAG = TakeMeterReadingActivity.class.getSimpleName();
    public final String APP_TAG = TakeMeterReadingActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult in captureImage; onActivityResult ignores
     * results that carry any other code.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    ImageView imgDocPic, imgAadharCardPic;
    /**
     * Downscaled bitmaps decoded from photoFile. Each stays null until its slot receives a photo,
     * and only a non-null one is encoded when saving.
     */
    Bitmap bitmapImg = null, bitmapAadharImg = null;
    Button btn_DocPic, btn_AadharCardPic;
    /**
     * Destination of the most recent capture. captureImage sets it and both preview methods read
     * it after the camera returns; its path is kept across activity recreation.
     */
    File photoFile;
    EditText txt_mobileNo, txt_meterNo, txt_address, txt_DTRNO;
    EditText txt_meterRedaingNo, txt_meterRedaingMRU;
    CheckBox checkVerify, checkAddressVerify, checkMeterNoVerify, checkDTRNOVerify;
    WebView webview;
    /**
     * Intent-backed values default to empty strings, so the later equalsIgnoreCase calls on
     * PageType and HTMLTag never meet null. HTMLTag holds the last server HTML shown, and
     * encodedImage and encodedImage2 hold the Base64 photos built at save time.
     */
    String MeterId = "", Type = "", ConsumerId = "", HTMLTag = "", encodedImage = "", PageType = "", MRU = "", encodedImage2 = "", CFName = "", MobileNo = "";
    /**
     * Each photo button sets exactly one of these to true, telling onActivityResult which image
     * view and bitmap receive the new photo.
     */
    boolean isMeter = false, isAadhar = false;
    Spinner spn_meterstatus, spn_meterstatusOther;
    LinearLayout linear_mrustatusOther;
    /**
     * Spinner contents are the status strings from the local database, with a placeholder inserted
     * at index 0 in onCreate.
     */
    List<String> meterStatus = new ArrayList<>();
    List<String> meterStatusOther = new ArrayList<>();
    /**
     * Reused for both spinners. Each spinner keeps the adapter it was given, so reassigning this
     * field leaves the first spinner's list in place.
     */
    ArrayAdapter<String> commonAdp = null;
    DataBaseHandlerSelect DBObjSel;
    AlertDialog alertDialog;
    /**
     * Address, BillDataID and DTRNo are filled from the intent; BillDataID goes out with both the
     * detail lookup and the save request.
     */
    String Telno = "", Address = "", BillDataID = "", DTRNo = "";
    /**
     * Progress dialog created in atttachID and shown while a request is in flight; each Volley
     * callback dismisses it only if it is still showing.
     */
    Dialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_reading);
        // Any exception during setup is reported through the custom exception dialog instead of
        // escaping onCreate.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Take Meter Reading");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            // Views must be bound before the listeners are attached and before intent values are
            // written into the text fields below.
            atttachID();
            setOnClickListener();
            // On recreation, restore the capture target and which photo slot it belongs to, so
            // onActivityResult can still decode the photo the camera wrote.
            if (savedInstanceState != null) {
                if (savedInstanceState.getString("photoFile") != null) {
                    photoFile = new File(savedInstanceState.getString("photoFile"));
                }
                isMeter = savedInstanceState.getBoolean("isMeter");
                isAadhar = savedInstanceState.getBoolean("isAadhar");
            }

            // Each extra is copied only when present, so a missing one leaves its field at the
            // empty default. Meter number, mobile, address and DTR also prefill their editable
            // fields.
            if (getIntent() != null) {
                if (getIntent().getStringExtra("MeterId") != null) {
                    MeterId = getIntent().getStringExtra("MeterId");
                    txt_meterNo.setText(MeterId);
                }

                if (getIntent().getStringExtra("ConsumerId") != null) {
                    ConsumerId = getIntent().getStringExtra("ConsumerId");
                }
                if (getIntent().getStringExtra("Type") != null) {
                    Type = getIntent().getStringExtra("Type");
                }
                if (getIntent().getStringExtra("PageType") != null) {
                    PageType = getIntent().getStringExtra("PageType");
                }
                if (getIntent().getStringExtra("MRU") != null) {
                    MRU = getIntent().getStringExtra("MRU");
                }
                if (getIntent().getStringExtra("CFName") != null) {
                    CFName = getIntent().getStringExtra("CFName");
                }
                if (getIntent().getStringExtra("MobileNo") != null) {
                    MobileNo = getIntent().getStringExtra("MobileNo");
                    txt_mobileNo.setText(MobileNo);
                }
                if (getIntent().getStringExtra("Address") != null) {
                    Address = getIntent().getStringExtra("Address");
                    txt_address.setText(Address);
                }
                if (getIntent().getStringExtra("BillDataID") != null) {
                    BillDataID = getIntent().getStringExtra("BillDataID");
                }
                if (getIntent().getStringExtra("DTRNo") != null) {
                    DTRNo = getIntent().getStringExtra("DTRNo");
                    txt_DTRNO.setText(DTRNo);
                }
            }

            // The reading MRU shown on screen comes from shared preferences, not from the MRU
            // extra.
            txt_meterRedaingMRU.setText(SharedPrefs.getMRU(TakeMeterReadingActivity.this));

            DBObjSel = new DataBaseHandlerSelect(TakeMeterReadingActivity.this);
            meterStatus = DBObjSel.GetMeterUStatus();
            // The placeholder is inserted at index 0 so the spinner starts on it. validate and the
            // save handler both compare against this exact text.
            if (meterStatus.size() >= 0) {
                meterStatus.add(0, "Select Meter Status");
                commonAdp = new ArrayAdapter<>(TakeMeterReadingActivity.this, android.R.layout.simple_spinner_item, meterStatus);
                commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spn_meterstatus.setAdapter(commonAdp);
            }

            // Same pattern for the secondary status list, with its own placeholder text that
            // validate and the save handler also match.
            meterStatusOther = DBObjSel.GetMeterUStatusOther();
            if (meterStatusOther.size() >= 0) {
                meterStatusOther.add(0, "Select Meter Status Other");
                commonAdp = new ArrayAdapter<>(TakeMeterReadingActivity.this, android.R.layout.simple_spinner_item, meterStatusOther);
                commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spn_meterstatusOther.setAdapter(commonAdp);
            }

            // Fetch the consumer's details once the spinners exist. The MRU is again the stored
            // one, and an empty MeterId or ConsumerId is sent as it is.
            getMeterReadingNo(MeterId, ConsumerId, Type, SharedPrefs.getMRU(TakeMeterReadingActivity.this), BillDataID);
        } catch (Exception e) {
            CustomAlertDialog.getInstance().customExceptionDialog(TakeMeterReadingActivity.this, e.getMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; keep what its result needs.
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getPath());
        }
        outState.putBoolean("isMeter", isMeter);
        outState.putBoolean("isAadhar", isAadhar);
    }

    /**
     * Binds every view used later and creates the shared progress dialog. onCreate calls it before
     * setOnClickListener because the listeners dereference these fields.
     */
    public void atttachID() {
        pd = CustomProgressDialog.getInstance().customProgressDialog(this);
        btn_DocPic = findViewById(R.id.btn_DocPic);
        btn_AadharCardPic = findViewById(R.id.btn_AadharCardPic);
        imgDocPic = findViewById(R.id.imgDocPic);
        imgAadharCardPic = findViewById(R.id.imgAadharCardPic);
        txt_meterRedaingNo = findViewById(R.id.txt_meterRedaingNo);
        webview = findViewById(R.id.webview);
        txt_meterRedaingMRU = findViewById(R.id.txt_meterRedaingMRU);
        checkVerify = findViewById(R.id.checkVerify);
        txt_mobileNo = findViewById(R.id.txt_mobileNo);
        spn_meterstatus = findViewById(R.id.spn_meterstatus);
        spn_meterstatusOther = findViewById(R.id.spn_meterstatusOther);
        linear_mrustatusOther = findViewById(R.id.linear_mrustatusOther);
        txt_meterNo = findViewById(R.id.txt_meterNo);
        txt_address = findViewById(R.id.txt_address);
        txt_DTRNO = findViewById(R.id.txt_DTRNO);
        checkMeterNoVerify = findViewById(R.id.checkMeterNoVerify);
        checkAddressVerify = findViewById(R.id.checkAddressVerify);
        checkDTRNOVerify = findViewById(R.id.checkDTRNOVerify);

    }

    /**
     * Wires the two photo buttons, the main status spinner and the four verify checkboxes. Each
     * checkbox toggles whether its field can be edited, and the save handler only sends a field's
     * text when its box is checked.
     */
    public void setOnClickListener() {
        btn_DocPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The flags are set before the permission check because the camera result
                    // arrives later in onActivityResult, which reads them to pick the image slot.
                    // captureImageWithCheck runs captureImage at once when both permissions are
                    // held and otherwise requests them.
                    isMeter = true;
                    isAadhar = false;
                    TakeMeterReadingActivityPermissionsDispatcher.captureImageWithCheck(TakeMeterReadingActivity.this);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });

        btn_AadharCardPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same flow, but the result goes to the Aadhar image view and bitmapAadharImg.
                    isAadhar = true;
                    isMeter = false;
                    TakeMeterReadingActivityPermissionsDispatcher.captureImageWithCheck(TakeMeterReadingActivity.this);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });

        spn_meterstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                try {
                    // Matching is on the displayed text, ignoring case. In every branch the meter
                    // photo button, its preview and the reading field are shown and the Aadhar
                    // controls are hidden; only the "Others" branch shows the secondary-status
                    // panel.
                    if (spn_meterstatus.getSelectedItem().toString().equalsIgnoreCase("Ok")) {
                        linear_mrustatusOther.setVisibility(View.GONE);
                        btn_DocPic.setVisibility(View.VISIBLE);
                        imgDocPic.setVisibility(View.VISIBLE);
                        txt_meterRedaingNo.setVisibility(View.VISIBLE);
                        imgAadharCardPic.setVisibility(View.GONE);
                        btn_AadharCardPic.setVisibility(View.GONE);
                        // Reset the secondary spinner to its placeholder so a value chosen under
                        // "Others" is not posted after switching back; the save handler maps the
                        // placeholder to an empty string.
                        spn_meterstatusOther.setSelection(0);
                    } else if (spn_meterstatus.getSelectedItem().toString().equalsIgnoreCase("Others")) {
                        linear_mrustatusOther.setVisibility(View.VISIBLE);
                        btn_DocPic.setVisibility(View.VISIBLE);
                        imgDocPic.setVisibility(View.VISIBLE);
                        txt_meterRedaingNo.setVisibility(View.VISIBLE);
                        imgAadharCardPic.setVisibility(View.GONE);
                        btn_AadharCardPic.setVisibility(View.GONE);
                    } else {
                        linear_mrustatusOther.setVisibility(View.GONE);
                        btn_DocPic.setVisibility(View.VISIBLE);
                        imgDocPic.setVisibility(View.VISIBLE);
                        txt_meterRedaingNo.setVisibility(View.VISIBLE);
                        imgAadharCardPic.setVisibility(View.GONE);
                        btn_AadharCardPic.setVisibility(View.GONE);
                        spn_meterstatusOther.setSelection(0);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        checkVerify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is editable only while the box is checked. When unchecked, the
                // prefilled number stays visible but is neither validated nor sent.
                if (checkVerify.isChecked()) {
                    txt_mobileNo.setEnabled(true);
                } else {
                    txt_mobileNo.setEnabled(false);
                }
            }
        });

        checkAddressVerify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule for the address field.
                if (checkAddressVerify.isChecked()) {
                    txt_address.setEnabled(true);
                } else {
                    txt_address.setEnabled(false);
                }
            }
        });

        checkMeterNoVerify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule for the meter number field.
                if (checkMeterNoVerify.isChecked()) {
                    txt_meterNo.setEnabled(true);
                } else {
                    txt_meterNo.setEnabled(false);
                }
            }
        });

        checkDTRNOVerify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule for the DTR number field.
                if (checkDTRNOVerify.isChecked()) {
                    txt_DTRNO.setEnabled(true);
                } else {
                    txt_DTRNO.setEnabled(false);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Save: encode any captured photos, validate, then collect each verify flag ("1" or
            // "0") with its field text, which stays empty when the box is unchecked.
            case R.id.action_save:
                try {
                    String verify = "0", mobileNo = "", isAddressVerify = "0", address = "",
                            isMeterNoVerify = "0", meterNo = "", isDTRNOVerify = "0", dtrNo = "";
                    // Encoding runs before validate, so it happens even when validation then
                    // fails. With no photo, encodedImage keeps its previous value, which is the
                    // empty string on first use.
                    if (bitmapImg != null) {
                        encodedImage = encodeToBase64(bitmapImg);
                    }
                    if (bitmapAadharImg != null) {
                        encodedImage2 = encodeToBase64(bitmapAadharImg);
                    }
                    if (validate()) {

                        if (checkVerify.isChecked()) {
                            verify = "1";
                            mobileNo = txt_mobileNo.getText().toString().trim();
                        }

                        if (checkMeterNoVerify.isChecked()) {
                            isMeterNoVerify = "1";
                            meterNo = txt_meterNo.getText().toString().trim();
                        }

                        if (checkAddressVerify.isChecked()) {
                            isAddressVerify = "1";
                            address = txt_address.getText().toString().trim();
                        }

                        if (checkDTRNOVerify.isChecked()) {
                            isDTRNOVerify = "1";
                            dtrNo = txt_DTRNO.getText().toString().trim();
                        }

                        // Placeholder selections become empty strings. For example, status "Ok"
                        // with the secondary spinner on "Select Meter Status Other" posts MRStatus
                        // "Ok" and MRStatusOther "". The empty fifth argument fills the aadhar
                        // parameter.
                        postMeterReadingDetails(MeterId, ConsumerId, encodedImage, txt_meterRedaingMRU.getText().toString().trim(), "",
                                spn_meterstatus.getSelectedItem().toString().trim().equalsIgnoreCase("Select Meter Status") ? "" : spn_meterstatus.getSelectedItem().toString().trim(),
                                spn_meterstatusOther.getSelectedItem().toString().trim().equalsIgnoreCase("Select Meter Status Other") ? "" : spn_meterstatusOther.getSelectedItem().toString().trim(),
                                isAddressVerify, isMeterNoVerify, verify, address, meterNo, mobileNo, isDTRNOVerify, dtrNo);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                // The menu item is reported as handled whether validation passed or not.
                return true;
            // The Up arrow takes the same route as the system Back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first. The screen named by PageType is then started again
        // with the extras it needs; any other PageType just leaves this activity to close.
        super.onBackPressed();
        if (PageType.equalsIgnoreCase("MeterNoReading")) {
            Intent intent = new Intent(TakeMeterReadingActivity.this, MeterNoReadingActivity.class);
            intent.putExtra("MeterNo", MeterId);
            intent.putExtra("ConsumerId", ConsumerId);
            intent.putExtra("TypeId", Type);
            intent.putExtra("PageType", PageType);
            intent.putExtra("CFName", CFName);
            startActivity(intent);
        } else if (PageType.equalsIgnoreCase("PendingReading")) {
            Intent intent = new Intent(TakeMeterReadingActivity.this, PendingReadingListActivity.class);
            // The pending list is reopened for the stored MRU rather than the MRU extra.
            intent.putExtra("MRU", SharedPrefs.getMRU(TakeMeterReadingActivity.this));
            intent.putExtra("PageType", PageType);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    // Returns the File for a photo stored on disk given the fileName
    public File getPhotoFileUri(String fileName) {
        // Storage counts as available only in the exact MEDIA_MOUNTED state; otherwise the method
        // returns null and creates nothing.
        if (isExternalStorageAvailable()) {
            // Get safe storage directory for photos
            // Use `getExternalFilesDir` on Context to access package-specific directories.
            File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), APP_TAG);

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                // A failed mkdirs is only logged, and the file path below is still returned.
                Log.d(APP_TAG, "failed to create directory");
            }

            // Return the file target for the photo based on filename
            File file = new File(mediaStorageDir.getPath() + File.separator + fileName);

            return file;
        }
        return null;
    }

    /**
     * A read-only mount fails the exact comparison with MEDIA_MOUNTED, so it counts as
     * unavailable.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    // Trigger device camera
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void captureImage() {

        // create Intent to take a picture and return control to the calling application
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create a File reference for future access
        SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH);
        // The pattern gives a 14-digit day-month-year-hour-minute-second stamp, so two captures
        // within the same second get the same name and the later one overwrites the earlier file.
        String format = s.format(new Date());
        photoFile = getPhotoFileUri(format + "_photo.jpg");

        // The camera app writes through a content URI issued by the FileProvider with this
        // authority. The authority must match the provider declared in the manifest, and the
        // provider's paths must cover the pictures folder.
        Uri captureUri = FileProvider.getUriForFile(
                TakeMeterReadingActivity.this,
                "sipl.meterreading.provider",
                photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

        // Without an app that can handle the capture intent, nothing is launched and no result
        // arrives, although photoFile already points at the new name.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        }
    }

    /**
     * Called when the system advises explaining the request. Ok resumes the permission request
     * through proceed, and Cancel abandons it through cancel.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForCamera(final PermissionRequest request) {
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(
                TakeMeterReadingActivity.this, "App Permission Required",
                "This functionality requires camera and write permission.",
                true, "Cancel", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        request.cancel();
                    }
                }, "Ok", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        request.proceed();
                    }
                });
        alertDialog.show();
    }

    /**
     * Shown after a plain denial. The dialog gets no button listeners, so it only informs.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showDeniedForCamera() {
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(TakeMeterReadingActivity.this, "App Permission Required", "Camera and write permission denied.", true, null, null, null, null);
        alertDialog.show();
    }

    /**
     * After "never ask again" the system no longer prompts, so Ok opens this app's settings page
     * and Cancel leaves the screen through onBackPressed.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskForCamera() {
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(TakeMeterReadingActivity.this, "App Permission Required", "This functionality requires camera and write permission.", true, "Cancel", new CustomAlertDialog.CustomClickListener() {
            @Override
            public void onCustomClick() {
                onBackPressed();
            }
        }, "Ok", new CustomAlertDialog.CustomClickListener() {
            @Override
            public void onCustomClick() {
                goToAppSetting();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forward the grant results to the PermissionsDispatcher helper, which then calls
        // captureImage or one of the denial handlers above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Note: delegate the permission handling to generated method
        TakeMeterReadingActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Opens the system details page for this package, where the permissions can be granted by
     * hand.
     */
    public void goToAppSetting() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Respond to result of calling a device app - device camera
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            try {
                // Only the slot chosen by the last button tap is refreshed. If both flags are
                // false, the photo is left undecoded.
                if (resultCode == RESULT_OK) {
                    if (isMeter) {
                        previewCapturedImage();
                    }
                    if (isAadhar) {
                        previewCapturedAsdharImage();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // User cancelled image capture
                    Toast.makeText(
                            TakeMeterReadingActivity.this, "User cancelled image capture",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Image capture failed, advise user
                    Toast.makeText(
                            TakeMeterReadingActivity.this, "User cancelled image capture",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    /**
     * Decodes photoFile into bitmapImg and shows it. A null photoFile throws the
     * NullPointerException caught below, after the view has already been made visible.
     */
    private void previewCapturedImage() {
        try {
            imgDocPic.setVisibility(View.VISIBLE);

            BitmapFactory.Options options = new BitmapFactory.Options();

            // downsizing image as it throws OutOfMemory Exception for larger
            // images
            options.inSampleSize = 12;

            // BitmapFactory rounds inSampleSize 12 down to the power of two 8, so each side
            // shrinks eightfold: a 4000x3000 photo decodes to 500x375, about 1/64 of the pixels.
            bitmapImg = BitmapFactory.decodeFile(photoFile.getPath(), options);
            // validate checks this view's drawable, not bitmapImg, to decide whether a photo was
            // taken.
            imgDocPic.setImageBitmap(bitmapImg);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void previewCapturedAsdharImage() {
        try {
            imgAadharCardPic.setVisibility(View.VISIBLE);

            BitmapFactory.Options options = new BitmapFactory.Options();

            // downsizing image as it throws OutOfMemory Exception for larger
            // images
            options.inSampleSize = 12;

            // Same decode with the same eightfold reduction, stored for the Aadhar slot.
            bitmapAadharImg = BitmapFactory.decodeFile(photoFile.getPath(), options);
            imgAadharCardPic.setImageBitmap(bitmapAadharImg);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * PNG is lossless, so the quality 100 argument has no effect. The bytes are Base64-encoded
     * with DEFAULT flags, which insert a line break every 76 output characters. The decoded
     * bitmap's size, not the JPEG on disk, sets the payload length.
     */
    public static String encodeToBase64(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArrayImage = baos.toByteArray();
        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }

    /**
     * Starts the given activity class with no extras.
     */
    private void goToActivity(Context context, Class activity) {
        Intent i = new Intent(context, activity);
        startActivity(i);
    }

    /**
     * Sends the detail lookup through CustomVolley.getVolley with the progress dialog up until a
     * callback arrives. Without a connection it shows the network dialog and sends nothing.
     */
    public void getMeterReadingNo(String meterNo, String consumerId, String type, String mru, String billDataID) {
        String url = "https://meter-service.example/Portal/api/AndroidApi/BindMeterNoConsumerDetail";
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(TakeMeterReadingActivity.this)) {
            // Add your parameter
            HashMap<String, String> params = new HashMap<>();
            params.put("Token", "YOUR_API_TOKEN");
            params.put("Type", type);
            params.put("MeterNo", meterNo);
            params.put("ConsumerID", consumerId);
            params.put("CFName", "");
            params.put("MRU", mru);
            params.put("BillDataID", billDataID);

            // Show ProgressDialog
            if (pd != null) {
                pd.show();
            }

            // Both callbacks dismiss the progress dialog only when it is still showing.
            CustomVolley.getInstance().getVolley(TakeMeterReadingActivity.this, url, params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // A null or empty body is ignored, leaving the WebView as it was.
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // A top-level "Error" key shows its text and stops processing; the
                            // dialog's ok listener is empty.
                            if (jsonObject.has("Error")) {
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(
                                        TakeMeterReadingActivity.this, "Status", jsonObject.getString("Error"), false, null, null, "ok", new CustomAlertDialog.CustomClickListener() {
                                            @Override
                                            public void onCustomClick() {
                                            }
                                        });
                                alertDialog.show();
                                return;
                            }

                            JSONArray jsonArray = jsonObject.getJSONArray("HTMLDetail");

                            // Only the last entry's HTMLTag survives the loop. With two entries
                            // the second is shown, and with none HTMLTag keeps its prior value,
                            // which is the empty string on first load.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                HTMLTag = jsonObject2.getString("HTMLTag");
                            }

                            // JavaScript stays off and the base URL is null, so the server HTML
                            // renders as static markup with zoom controls.
                            webview.getSettings().setJavaScriptEnabled(false);
                            webview.getSettings().setBuiltInZoomControls(true);
                            webview.loadDataWithBaseURL(null, HTMLTag, "text/html", "utf-8", null);
                            // This server message, compared ignoring case, means the meter has no
                            // record. The MeterNoReading screen then opens with the current
                            // identifiers, and this activity stays beneath it because it is not
                            // finished here.
                            if (HTMLTag.equalsIgnoreCase("No Reocrd Found..!<br/>You can take reading as a new Meter No.")) {

                                Intent intent = new Intent(TakeMeterReadingActivity.this, MeterNoReadingActivity.class);
                                intent.putExtra("MeterNo", MeterId);
                                intent.putExtra("ConsumerId", ConsumerId);
                                intent.putExtra("TypeId", Type);
                                intent.putExtra("PageType", PageType);
                                intent.putExtra("CFName", CFName);
                                startActivity(intent);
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
                        CustomAlertDialog.getInstance().customExceptionDialog(TakeMeterReadingActivity.this, error.getMessage());
                    }
                }
            });
        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(TakeMeterReadingActivity.this);
        }
    }

    /**
     * Builds and posts the update request. The reading text and BillDataID are read directly here
     * rather than passed in, CreatedBy is the mobile number saved in preferences, and IsOffilne is
     * fixed at "0".
     */
    public void postMeterReadingDetails(String meterNo, String consumerId, String encodedImage, String mru, String aadhar, String mrustatus, String mrustatusother,
                                        String isAddressVerify, String isMeterNoVerify, String isMobileVerify, String txt_address, String txt_meterNo,
                                        String txt_mobileNo, String isDTRNOVerify, String txt_DTRNo) {
        String url = "https://meter-service.example/Portal/api/AndroidApi/MeterReadingUpdate";
        // Without a connection the network dialog is shown and nothing is sent.
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(TakeMeterReadingActivity.this)) {
            // Add your parameter
            HashMap<String, String> params = new HashMap<>();
            params.put("Token", "YOUR_API_TOKEN");
            params.put("BillDataID", BillDataID);
            params.put("MeterNo", meterNo);
            params.put("ConsumerID", consumerId);
            // The reading is trimmed of surrounding spaces before it is sent.
            params.put("MeterReading", txt_meterRedaingNo.getText().toString().trim());
            params.put("Photo", encodedImage);
            params.put("ReadingMRU", mru);
            params.put("CreatedBy", SharedPrefs.getMobileNo(TakeMeterReadingActivity.this));
            params.put("AadharPhoto", "");
            params.put("MRStatus", mrustatus);
            params.put("MRStatusOther", mrustatusother);
            params.put("IsAddressVerify", isAddressVerify);
            params.put("IsMeterNoVerify", isMeterNoVerify);
            params.put("IsMobileNoVerify", isMobileVerify);
            params.put("Address", txt_address);
            params.put("MeterNoNew", txt_meterNo);
            params.put("TeleNo", txt_mobileNo);
            params.put("IsOffilne", "0");
            params.put("IsDTRNo", isDTRNOVerify);
            params.put("DTRNo", txt_DTRNo);

            // Show ProgressDialog
            if (pd != null) {
                pd.show();
            }

            CustomVolley.getInstance().postVolley(TakeMeterReadingActivity.this, url, params, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The save endpoint replies with a JSON array, and only its first object is
                    // examined. An empty array throws JSONException at getJSONObject(0), which is
                    // only printed, so no message reaches the screen.
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            if (jsonArray.getJSONObject(0).has("Error")) {
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(
                                        TakeMeterReadingActivity.this, "Status", jsonArray.getJSONObject(0).
                                                getString("Error"), false, null, null, "ok", new CustomAlertDialog.CustomClickListener() {
                                            @Override
                                            public void onCustomClick() {

                                            }
                                        });
                                alertDialog.show();
                                return;
                            }

                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            String Status = jsonObject.getString("Status");
                            String Msg = jsonObject.getString("Msg");
                            // Status is compared as text, ignoring case. On "true" the bill screen
                            // receives the HTML, download link and reading id, and this activity
                            // finishes so Back does not return to the filled form. The server
                            // message is then toasted.
                            if (Status.equalsIgnoreCase("true")) {
                                Intent intent = new Intent(TakeMeterReadingActivity.this, BillDownloadActivity.class);
                                intent.putExtra("HTMLTag", jsonObject.getString("HTMLTag"));
                                intent.putExtra("DownloadLink", jsonObject.getString("DownloadLink"));
                                intent.putExtra("BillDataReadingID", jsonObject.getString("BillDataReadingID"));
                                startActivity(intent);
                                finish();
                                Toast.makeText(TakeMeterReadingActivity.this, Msg, Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other Status shows Msg in a dialog. Its ok button dismisses
                                // it through the alertDialog field, which still refers to this
                                // dialog unless another one replaces it first.
                                alertDialog = CustomAlertDialog.getInstance().customAlertDialog(
                                        TakeMeterReadingActivity.this, "Status", Msg, false, null, null, "ok", new CustomAlertDialog.CustomClickListener() {
                                            @Override
                                            public void onCustomClick() {
                                                alertDialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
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
                        CustomAlertDialog.getInstance().customExceptionDialog(TakeMeterReadingActivity.this, error.getMessage());
                    }
                }
            });
        } else {
            CustomAlertDialog.getInstance().customNetworkDialog(TakeMeterReadingActivity.this);
        }
    }

    /**
     * The rules depend on the main status text. "ok" requires a reading, a captured meter photo
     * and, for each checked verify box, non-empty text. "Others" requires only a secondary status.
     * Anything else, including the placeholder, requires a real status and the same verify-box
     * text. The first failing check focuses its field, shows a toast and returns false.
     */
    public boolean validate() {
        if (spn_meterstatus.getSelectedItem().toString().equalsIgnoreCase("ok")) {
            // Emptiness is tested on the raw text, so a field holding only spaces passes here,
            // while the save handler trims it to an empty string.
            if (txt_meterRedaingNo.getText().toString().isEmpty()) {
                txt_meterRedaingNo.requestFocusFromTouch();
                Toast.makeText(TakeMeterReadingActivity.this, "Please Enter Meter ReadingNo!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (imgDocPic.getDrawable() == null) {
                Toast.makeText(TakeMeterReadingActivity.this, "Please Click Image", Toast.LENGTH_SHORT).show();
                return false;
            } else if (spn_meterstatus.getSelectedItem().toString().equalsIgnoreCase("Select Meter Status")) {
                spn_meterstatus.requestFocusFromTouch();
                Toast.makeText(TakeMeterReadingActivity.this, "Please Select Meter Status!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (checkVerify.isChecked() && txt_mobileNo.getText().toString().isEmpty()) {
                txt_mobileNo.requestFocusFromTouch();
                Toast.makeText(TakeMeterReadingActivity.this, "Please Enter Mobile No", Toast.LENGTH_SHORT).show();
                return false;
            } else if (checkMeterNoVerify.isChecked() && txt_meterNo.getText().toString().isEmpty()) {
                txt_meterNo.requestFocusFromTouch();
                Toast.makeText(TakeMeterReadingActivity.this, "Please Enter MeterNo", Toast.LENGTH_SHORT).show();
                return false;
            } else if (checkAddressVerify.isChecked() && txt_address.getText().toString().isEmpty()) {
                txt_address.requestFocusFromTouch();
                Toast.makeText(TakeMeterReadingActivity.this, "Please Enter Address", Toast.LENGTH_SHORT).show();
                return false;
            } else if (checkDTRNOVerify.isChecked() && txt_DTRNO.getText().toString().isEmpty()) {
                txt_DTRNO.requestFocusFromTouch();
                Toast.makeText(TakeMeterReadingActivity.this, "Please Enter DTR No", Toast.LENGTH_SHORT).show();
                return false;
            }

        } else if (spn_meterstatus.getSelectedItem().toString().equalsIgnoreCase("Others")) {
            if (spn_meterstatusOther.getSelectedItem().toString().equalsIgnoreCase("Select Meter Status Other")) {
                spn_meterstatusOther.requestFocusFromTouch();
                Toast.makeText(TakeMeterReadingActivity.this, "Please Select Meter Status Other!", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // This branch also catches the placeholder, so saving with no status chosen stops
            // here.
            if (spn_meterstatus.getSelectedItem().toString().equalsIgnoreCase("Select Meter Status")) {
                spn_meterstatus.requestFocusFromTouch();
                Toast.makeText(TakeMeterReadingActivity.this, "Please Select Meter Status!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (checkVerify.isChecked() && txt_mobileNo.getText().toString().isEmpty()) {
                txt_mobileNo.requestFocusFromTouch();
                Toast.makeText(TakeMeterReadingActivity.this, "Please Enter Mobile No", Toast.LENGTH_SHORT).show();
                return false;
            } else if (checkMeterNoVerify.isChecked() && txt_meterNo.getText().toString().isEmpty()) {
                txt_meterNo.requestFocusFromTouch();
                Toast.makeText(TakeMeterReadingActivity.this, "Please Enter MeterNo", Toast.LENGTH_SHORT).show();
                return false;
            } else if (checkAddressVerify.isChecked() && txt_address.getText().toString().isEmpty()) {
                txt_address.requestFocusFromTouch();
                Toast.makeText(TakeMeterReadingActivity.this, "Please Enter Address", Toast.LENGTH_SHORT).show();
                return false;
            } else if (checkDTRNOVerify.isChecked() && txt_DTRNO.getText().toString().isEmpty()) {
                txt_DTRNO.requestFocusFromTouch();
                Toast.makeText(TakeMeterReadingActivity.this, "Please Enter DTR No", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Reached only when no rule above has failed.
        return true;
    }
}
