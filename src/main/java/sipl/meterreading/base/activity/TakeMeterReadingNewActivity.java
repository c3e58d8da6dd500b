/*
 * Collects one meter reading on screen and posts it to a web service. Meter and consumer ids, MRU
 * and a name arrive as intent extras, and the two status spinners are filled from the local
 * database. Either capture button runs a runtime-permission check and then opens the camera app,
 * which writes into a file named in photoFile. isMeter and isAadhar decide which preview gets the
 * returned photo. The save menu item validates the form, Base64-encodes any captured bitmaps and
 * sends every field in one POST. A success reply opens MeterNoReadingActivity and a failure reply
 * shows the server's message.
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
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

/**
 * The annotation lets PermissionsDispatcher build TakeMeterReadingNewActivityPermissionsDispatcher
 * from the annotated methods below. The click handlers and onRequestPermissionsResult call that
 * class so captureImage runs only once CAMERA and WRITE_EXTERNAL_STORAGE are granted.
 */
@RuntimePermissions
public class TakeMeterReadingNewActivity extends AppCompatActivity {

    /**
     * Used in three places: as the Log tag, as the name of the picture subdirectory in
     * getPhotoFileUri, and as the request tag passed to CustomVolley.
     */
    public final String APP_TAG = TakeMeterReadingNewActivity.class.getSimpleName();
    EditText txt_MeterReadingNo, txt_CfName, text_MaterNo, text_ConsumerId, txt_CLName, txt_CFatherName;
    EditText txt_MeterReadingMRU;
    ImageView imgMeterPic, imgAadharCardPic;
    /**
     * One file reference serves both capture buttons. captureImage replaces it before each
     * capture, and the preview methods read it back when the camera returns.
     */
    File photoFile;
    /**
     * Downscaled previews, null until a capture succeeds. They are Base64-encoded only when the
     * user saves, so the most recent capture for each button is the one uploaded.
     */
    Bitmap bitmapImg = null, bitmapAadharImg = null;
    Button btn_MeterPic, btn_AadharCardPic;
    EditText txt_mobileNo, txt_address, CM_Name;
    CheckBox checkVerify;
    Spinner spn_meterstatuts, spn_meterstatutsOther;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Intent values default to empty strings, so a missing extra is sent as "" rather than null.
     * encodedImage and encodedImage2 keep their previous value when no new bitmap exists at save
     * time.
     */
    String MeterId = "", ConsumerId = "", encodedImage = "", MRU = "", encodedImage2 = "", CFName = "";
    String consumerId, meterNo;
    Dialog pd;
    /**
     * Which preview the next camera result goes to. Each button sets one flag and clears the other
     * before the capture starts, so onActivityResult fills exactly one image view.
     */
    boolean isMeter = false, isAadhar = false;
    TextInputLayout TextLayuotMeterNo, TextLayuotConsumer;
    DataBaseHandlerSelect DBObjSel;
    /**
     * Each list gets a placeholder entry at index 0 in onCreate. validate and the save handler
     * compare the spinner text against those placeholder strings.
     */
    List<String> meterStatus = new ArrayList<>(), meterStatusOther = new ArrayList<>();
    /**
     * Reused for both spinners. After onCreate it points at the adapter for the "other" status
     * spinner.
     */
    ArrayAdapter<String> commonAdp = null;
    /**
     * Shared by every dialog on this screen. The failure dialog's "ok" listener dismisses whatever
     * this field holds when it is clicked.
     */
    AlertDialog alertDialog;
    LinearLayout linear_meterstatutsOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before atttachID, because findViewById returns null for
        // views that are not in the content view yet.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_take_meter_reading);

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Take Meter Reading");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            // View lookup comes before the listeners and the intent handling below, since both use
            // these fields.
            atttachID();

            setOnClickListener();
            // Restores the pending photo path and target flags after the activity is recreated
            // while the camera app was in front. Without this, onActivityResult would find
            // photoFile null and no preview would be set.
            if (savedInstanceState != null) {
                if (savedInstanceState.getString("photoFile") != null) {
                    photoFile = new File(savedInstanceState.getString("photoFile"));
                }
                isMeter = savedInstanceState.getBoolean("isMeter");
                isAadhar = savedInstanceState.getBoolean("isAadhar");
            }

            // Each extra is optional. An absent one leaves the field's default "" and the matching
            // EditText unchanged.
            if (getIntent() != null) {
                if (getIntent().getStringExtra("MeterId") != null) {
                    MeterId = getIntent().getStringExtra("MeterId");
                    text_MaterNo.setText(MeterId);
                }
                if (getIntent().getStringExtra("ConsumerId") != null) {
                    ConsumerId = getIntent().getStringExtra("ConsumerId");
                    text_ConsumerId.setText(ConsumerId);
                }
                if (getIntent().getStringExtra("MRU") != null) {
                    MRU = getIntent().getStringExtra("MRU");
                    txt_MeterReadingMRU.setText(MRU);
                }
                if (getIntent().getStringExtra("CFName") != null) {
                    CFName = getIntent().getStringExtra("CFName");
                }
            }

            DBObjSel = new DataBaseHandlerSelect(this);

            // Spinner choices come from the local SQLite tables through DataBaseHandlerSelect, so
            // an empty table leaves only the placeholder entry.
            meterStatus = DBObjSel.GetMeterUStatus();

            meterStatusOther = DBObjSel.GetMeterUStatusOther();

            if (meterStatus.size() >= 0) {
                // Putting the placeholder at position 0 makes it the initial selection. Its exact
                // text is what validate checks for, so changing it here means changing the
                // comparisons in validate and in the save handler too.
                meterStatus.add(0, "Select Meter Status");
                commonAdp = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, meterStatus);
                commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spn_meterstatuts.setAdapter(commonAdp);
            }

            if (meterStatusOther.size() >= 0) {
                meterStatusOther.add(0, "Select Meter Status Other");
                commonAdp = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, meterStatusOther);
                commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spn_meterstatutsOther.setAdapter(commonAdp);
            }
        } catch (Exception e) {
            // Any failure during setup is swallowed, so the screen can open with some views
            // unbound or spinners left empty.
            e.getMessage();
        }
    }

    /**
     * Binds every view field and creates the progress dialog shown while the upload runs. It must
     * run before setOnClickListener and before any field is used.
     */
    public void atttachID() {
        pd = CustomProgressDialog.getInstance().customProgressDialog(TakeMeterReadingNewActivity.this);
        imgMeterPic = findViewById(R.id.imgMeterPic);
        btn_MeterPic = findViewById(R.id.btn_MeterPic);
        txt_CFatherName = findViewById(R.id.txt_CFatherName);
        txt_CLName = findViewById(R.id.txt_CLName);
        CM_Name = findViewById(R.id.CM_Name);
        txt_CfName = findViewById(R.id.txt_CfName);
        text_MaterNo = findViewById(R.id.text_MaterNo);
        txt_MeterReadingNo = findViewById(R.id.txt_MeterReadingNo);
        TextLayuotMeterNo = findViewById(R.id.TextLayuotMeterNo);
        TextLayuotConsumer = findViewById(R.id.TextLayuotConsumer);
        text_ConsumerId = findViewById(R.id.text_ConsumerId);
        txt_MeterReadingMRU = findViewById(R.id.txt_MeterReadingMRU);
        txt_mobileNo = findViewById(R.id.txt_mobileNo);
        spn_meterstatuts = findViewById(R.id.spn_meterstatuts);
        spn_meterstatutsOther = findViewById(R.id.spn_meterstatutsOther);
        checkVerify = findViewById(R.id.checkVerify);
        linear_meterstatutsOther = findViewById(R.id.linear_meterstatutsOther);

        btn_AadharCardPic = findViewById(R.id.btn_AadharCardPic);
        imgAadharCardPic = findViewById(R.id.imgAadharCardPic);
        txt_address = findViewById(R.id.txt_address);
    }

    /**
     * Wires the two capture buttons and the status spinner. Both buttons go through the permission
     * dispatcher rather than calling captureImage directly, so the rationale and denial dialogs
     * below can take over when needed.
     */
    public void setOnClickListener() {

        btn_MeterPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The flags are set before the permission check so they are already right when
                    // the camera result comes back, including after a permission prompt.
                    isMeter = true;
                    isAadhar = false;
                    TakeMeterReadingNewActivityPermissionsDispatcher.captureImageWithCheck(TakeMeterReadingNewActivity.this);

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });

        btn_AadharCardPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAadhar = true;
                isMeter = false;
                TakeMeterReadingNewActivityPermissionsDispatcher.captureImageWithCheck(TakeMeterReadingNewActivity.this);
            }
        });

        // Changes which inputs are visible based on the main status text. "Ok" and "Others" are
        // matched case-insensitively, and any other entry, including the placeholder, falls to the
        // else branch.
        spn_meterstatuts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posititon, long id) {
                try {
                    // For "Ok" the extra status row is hidden and its spinner is reset to the
                    // placeholder, so a stale "other" value is not submitted.
                    if (spn_meterstatuts.getSelectedItem().toString().equalsIgnoreCase("Ok")) {
                        linear_meterstatutsOther.setVisibility(View.GONE);
                        btn_MeterPic.setVisibility(View.VISIBLE);
                        imgMeterPic.setVisibility(View.VISIBLE);
                        txt_MeterReadingNo.setVisibility(View.VISIBLE);
                        btn_AadharCardPic.setVisibility(View.GONE);
                        spn_meterstatutsOther.setSelection(0);
                    } else if (spn_meterstatuts.getSelectedItem().toString().equalsIgnoreCase("Others")) {
                        linear_meterstatutsOther.setVisibility(View.VISIBLE);
                        btn_MeterPic.setVisibility(View.VISIBLE);
                        imgMeterPic.setVisibility(View.VISIBLE);
                        txt_MeterReadingNo.setVisibility(View.VISIBLE);
                        imgAadharCardPic.setVisibility(View.GONE);
                        btn_AadharCardPic.setVisibility(View.GONE);
                    } else {
                        linear_meterstatutsOther.setVisibility(View.GONE);
                        btn_MeterPic.setVisibility(View.VISIBLE);
                        imgMeterPic.setVisibility(View.VISIBLE);
                        txt_MeterReadingNo.setVisibility(View.VISIBLE);
                        imgAadharCardPic.setVisibility(View.GONE);
                        btn_AadharCardPic.setVisibility(View.GONE);
                        spn_meterstatutsOther.setSelection(0);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Handles the up arrow and the save item from save_menu. Both return true, so the event is not
     * passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            /**
             * back button
             */
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_save:
                try {
                    // Nothing is encoded or sent unless validate passes. validate has already
                    // shown a toast for the first problem it found.
                    if (validate()) {
                        if (bitmapImg != null)
                            encodedImage = encodeToBase64(bitmapImg);

                        if (bitmapAadharImg != null)
                            encodedImage2 = encodeToBase64(bitmapAadharImg);

                        postMeterReadingDetails(MeterId, ConsumerId, txt_MeterReadingNo.getText().toString().trim(),
                                txt_CfName.getText().toString().trim(), CM_Name.getText().toString().trim(),
                                txt_CLName.getText().toString().trim(), txt_CFatherName.getText().toString().trim(),
                                txt_MeterReadingMRU.getText().toString().trim(), encodedImage,
                                txt_mobileNo.getText().toString().trim(), encodedImage2,
                                spn_meterstatuts.getSelectedItem().toString().trim().equalsIgnoreCase("Select Meter Status") ? "" : spn_meterstatuts.getSelectedItem().toString().trim(),
                                spn_meterstatutsOther.getSelectedItem().toString().trim().equalsIgnoreCase("Select Meter Status Other") ? "" : spn_meterstatutsOther.getSelectedItem().toString().trim(),
                                txt_address.getText().toString().trim());
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * The default back behaviour finishes this screen, and goToActivity then opens the dashboard
     * and finishes again. Back and up therefore both land on DashBoardActivity rather than on
     * whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goToActivity(TakeMeterReadingNewActivity.this, DashBoardActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the action_save item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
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
     * Starts the target screen and finishes this one, so this screen is removed from the back
     * stack.
     */
    private void goToActivity(Context mContext, Class<?> mClass) {
        startActivity(new Intent(mContext, mClass));
        finish();
    }

    /**
     * Builds a path under the app's external Pictures directory in an APP_TAG subfolder. It
     * returns null when external storage is not mounted. If the folder cannot be created, it only
     * logs and still returns the path.
     */
    public File getPhotoFileUri(String fileName) {
        if (isExternalStorageAvailable()) {
            // Get safe storage directory
            File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), APP_TAG);
            // Create subdirectory if it doesn't exists
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.d(APP_TAG, "failed to create directory");
            }
            // Returns the file for the photo stored on disk
            return new File(mediaStorageDir.getPath() + File.separator + fileName);
        }
        // Returns null if no external storage available
        return null;
    }

    /**
     * Only the MEDIA_MOUNTED state counts as available. Read-only or removed storage makes
     * getPhotoFileUri return null.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Runs only after both permissions are granted. The camera app writes the full-size image to
     * photoFile through a content URI from the "sipl.meterreading.provider" FileProvider, so the
     * result intent carries no image data.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void captureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // create Intent to take a picture and return control to the calling application
        SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH);
        Date date = new Date();
        // The name is two-digit day and month, four-digit year, then hour, minute and second,
        // followed by "_photo.jpg". Two captures in the same second get the same name and the
        // second overwrites the first.
        String strDate = dateformat.format(date);
        strDate = strDate + "_photo.jpg";
        // Create a photo file reference
        photoFile = getPhotoFileUri(strDate);

        // photoFile must sit under a path the provider is set up to share, or getUriForFile throws
        // an IllegalArgumentException.
        Uri fileProvider = FileProvider.getUriForFile(TakeMeterReadingNewActivity.this, "sipl.meterreading.provider", photoFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);

        // if the device has a camera app
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // start the image capture Intent
            startActivityForResult(cameraIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
        }
    }

    /**
     * Shown when the system says an explanation is due before asking again. "Ok" continues the
     * permission request and "Cancel" abandons it, which leads to showDeniedForCamera.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForCamera(final PermissionRequest request) {

        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(TakeMeterReadingNewActivity.this,
                "App Permission Required",
                "This functionality requires camera and write permission.",
                true,
                "Cancel", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        request.cancel();
                    }
                },
                "Ok", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        request.proceed();
                    }
                }
        );
        alertDialog.show();
    }

    /**
     * A dialog with no buttons that only reports the denial. The capture does not happen and the
     * user can tap a capture button again to retry.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showDeniedForCamera() {
        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(TakeMeterReadingNewActivity.this,
                "App Permission Required",
                "Camera and write permission denied.",
                true,
                null, null,
                null, null);
        alertDialog.show();
    }

    /**
     * Shown once the user has blocked future prompts, when requesting again cannot succeed. "Ok"
     * opens the app's system settings page and "Cancel" leaves through onBackPressed to the
     * dashboard.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskForCamera() {

        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(TakeMeterReadingNewActivity.this,
                "App Permission Required",
                "This functionality requires camera and write permission.",
                true,
                "Cancel", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        onBackPressed();
                    }
                }, "Ok", new CustomAlertDialog.CustomClickListener() {
                    @Override
                    public void onCustomClick() {
                        goToAppSetting();
                    }
                }
        );
        alertDialog.show();
    }

    /**
     * The superclass call comes first, and the results are then passed to the dispatcher, which
     * chooses between captureImage and the denied or never-ask dialogs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        TakeMeterReadingNewActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Opens the system details page for this package by building a "package:" URI from
     * getPackageName, so the user can grant the blocked permissions by hand.
     */
    public void goToAppSetting() {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    /**
     * Only the camera request code is handled. On RESULT_OK the image is already on disk at
     * photoFile, and the flag set by the tapped button decides which preview method decodes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            try {

                if (resultCode == RESULT_OK) {
                    // Both checks are separate ifs, but the buttons never leave both flags true,
                    // so at most one preview runs.
                    if (isMeter) {
                        previewCapturedImage();
                    }
                    if (isAadhar) {
                        previewCapturedAsdharImage();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // user cancelled Image capture
                    Toast.makeText(TakeMeterReadingNewActivity.this,
                            "User cancelled image capture", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // failed to capture image
                    Toast.makeText(TakeMeterReadingNewActivity.this,
                            "User cancelled image capture", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Decodes the meter photo from photoFile into bitmapImg and shows it. That bitmap is what
     * validate's drawable check and the upload both use.
     */
    private void previewCapturedImage() {
        try {
            imgMeterPic.setVisibility(View.VISIBLE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 12 asks the decoder to shrink each side by that factor (the
            // platform may round it to a power of two). A 4000x3000 photo then decodes to about
            // 333x250 or 500x375 pixels, which keeps the preview and the later Base64 payload
            // small.
            options.inSampleSize = 12;
            bitmapImg = BitmapFactory.decodeFile(photoFile.getPath(), options);
            imgMeterPic.setImageBitmap(bitmapImg);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same decoding path as previewCapturedImage, but it fills bitmapAadharImg and the Aadhar
     * image view instead.
     */
    private void previewCapturedAsdharImage() {
        try {
            imgAadharCardPic.setVisibility(View.VISIBLE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 12;
            bitmapAadharImg = BitmapFactory.decodeFile(photoFile.getPath(), options);
            imgAadharCardPic.setImageBitmap(bitmapAadharImg);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect and the output can be larger
     * than the camera JPEG. Base64 adds about a third: 300,000 PNG bytes become about 400,000
     * characters, and DEFAULT mode also inserts line breaks.
     */
    public static String encodeToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

        byte[] byteArrayImage = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }

    /**
     * Posts every field as form parameters through CustomVolley when a connection is available,
     * and shows the network dialog otherwise. Parameter names must match what the server expects,
     * including the spelling "IsOffilne".
     */
    public void postMeterReadingDetails(String MeterNo, String ConsumerID, String MeterReading, String CFName, String CMName,
                                        String CLName, String CFaHuName, String ReadingMRU, String encodeString, String TeleNo,
                                        String AadharencodeString, String MRStatus, String MRStatusOther, String Address) {

        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(TakeMeterReadingNewActivity.this)) {
            HashMap<String, String> param = new HashMap<>();
            param.put("Token", "YOUR_API_TOKEN");
            param.put("MeterNo", MeterNo);
            param.put("ConsumerID", ConsumerID);
            param.put("MeterReading", MeterReading);
            param.put("CFName", CFName);
            param.put("CMName", CMName);
            param.put("CLName", CLName);
            param.put("CFaHuName", CFaHuName);
            param.put("Photo", encodeString);
            param.put("ReadingMRU", ReadingMRU);
            // The creator is taken from the mobile number in SharedPrefs, not from any field on
            // this screen.
            param.put("CreatedBy", SharedPrefs.getMobileNo(this));
            param.put("TeleNo", TeleNo);
            param.put("AadharPhoto", "");
            param.put("MRStatus", MRStatus);
            param.put("MRStatusOther", MRStatusOther);
            param.put("Address", Address);
            param.put("IsOffilne", "0");

            // The progress dialog stays up until one of the callbacks below dismisses it.
            if (pd != null)
                pd.show();

            CustomVolley.getInstance().postVolley(TakeMeterReadingNewActivity.this,
                    "https://api.meterservice.example/PowerApp/api/AndroidApi/MeterReadingNew",
                    param,
                    APP_TAG,
                    new CustomVolley.IRequestCallbacks() {
                        @Override
                        public void onStringResponse(String response) {

                            if (pd != null && pd.isShowing())
                                pd.dismiss();

                            // A null or empty reply dismisses the progress dialog but shows
                            // nothing else, and the user stays on the form.
                            if (response != null && !response.isEmpty()) {
                                try {
                                    // The reply must be a JSON array, and only its first object is
                                    // read. A non-array body, an empty array or missing keys raise
                                    // JSONException and reach the exception dialog.
                                    JSONArray jsonArray = new JSONArray(response);
                                    // An "Error" key takes priority over Status/Msg. Its text is
                                    // shown and the method returns before reading the other keys.
                                    if (jsonArray.getJSONObject(0).has("Error")) {
                                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(TakeMeterReadingNewActivity.this,
                                                "Status",
                                                jsonArray.getJSONObject(0).getString("Error"),
                                                false,
                                                null, null,
                                                "ok", new CustomAlertDialog.CustomClickListener() {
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

                                    // Status is compared as text, so "true" in any letter case
                                    // counts as success. Success opens MeterNoReadingActivity and
                                    // finishes this screen, and the Msg toast still shows because
                                    // it is tied to the application window.
                                    if (Status.equalsIgnoreCase("true")) {
                                        Intent intent = new Intent(TakeMeterReadingNewActivity.this, MeterNoReadingActivity.class);
                                        startActivity(intent);
                                        finish();
                                        Toast.makeText(TakeMeterReadingNewActivity.this, Msg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        alertDialog = CustomAlertDialog.getInstance().customAlertDialog(TakeMeterReadingNewActivity.this,
                                                "Status",
                                                Msg,
                                                false,
                                                null, null,
                                                "ok", new CustomAlertDialog.CustomClickListener() {
                                                    @Override
                                                    public void onCustomClick() {
                                                        alertDialog.dismiss();
                                                    }
                                                });
                                        alertDialog.show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    CustomAlertDialog.getInstance().customExceptionDialog(TakeMeterReadingNewActivity.this, e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The error dialog is shown only when the progress dialog was still
                            // showing, and it is dismissed in the same step.
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                                CustomAlertDialog.getInstance().customExceptionDialog(TakeMeterReadingNewActivity.this,
                                        error.getMessage());
                            }
                        }
                    });

        } else
            CustomAlertDialog.getInstance().customNetworkDialog(TakeMeterReadingNewActivity.this);
    }

    //validation
    public boolean validate() {

        // Checks depend on the main status text, and each branch stops at the first failure, so
        // the user sees one toast at a time. For "ok", a reading, a displayed meter photo and a
        // meter number or consumer id are required, in that order.
        if (spn_meterstatuts.getSelectedItem().toString().equalsIgnoreCase("ok")) {
            if (txt_MeterReadingNo.getText().toString().isEmpty()) {
                txt_MeterReadingNo.requestFocusFromTouch();
                Toast.makeText(this, "Please Enter Meter Reading!", Toast.LENGTH_SHORT).show();
                return false;
            }else if (imgMeterPic.getDrawable()==null) {
                Toast.makeText(this, "Please Click Image", Toast.LENGTH_SHORT).show();
                return false;
            } else if (text_MaterNo.getText().toString().isEmpty() && text_ConsumerId.getText().toString().isEmpty()) {
                text_MaterNo.requestFocusFromTouch();
                Toast.makeText(this, "Please Enter MeterNo or ConsumerId!", Toast.LENGTH_SHORT).show();
                return false;
            }  else if (spn_meterstatuts.getSelectedItem().toString().equalsIgnoreCase("Select Meter Status")) {
                spn_meterstatuts.requestFocusFromTouch();
                Toast.makeText(this, "Please Select Meter Status!", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (spn_meterstatuts.getSelectedItem().toString().equalsIgnoreCase("Others")) {
            if (spn_meterstatutsOther.getSelectedItem().toString().equalsIgnoreCase("Select Meter Status Other")) {
                spn_meterstatutsOther.requestFocusFromTouch();
                Toast.makeText(this, "Please Select Meter Status Other!", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // Every other status, including the placeholder, needs a meter number or consumer id.
            // The placeholder itself is rejected by the next check.
            if (text_MaterNo.getText().toString().isEmpty() && text_ConsumerId.getText().toString().isEmpty()) {
                text_MaterNo.requestFocusFromTouch();
                Toast.makeText(this, "Please Enter MeterNo or ConsumerId!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (spn_meterstatuts.getSelectedItem().toString().equalsIgnoreCase("Select Meter Status")) {
                spn_meterstatuts.requestFocusFromTouch();
                Toast.makeText(this, "Please Select Meter Status!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Reached only when the chosen branch found no missing input.
        return true;
    }
}
