/*
 * Shows the details of one completed meter reading. It copies the meter id, consumer id, type and
 * page type from the launching intent, then posts the token, meter number and consumer id to the
 * BindPhotoWithDetail service. The callback draws the reply: base64 photos are decoded into the
 * two ImageViews, and an HTML fragment is loaded into the WebView with JavaScript off. The reply
 * may be a JSON object holding GridDetail and PhotoDetail arrays, or a JSON array of records whose
 * first element may carry an Error key. The callbacks switch between an error panel and a record
 * panel, and going back opens the done-reading list.
 */
package sipl.meterreading.base.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import sipl.meterreading.R;
import sipl.meterreading.base.utils.CustomAlertDialog;
import sipl.meterreading.base.utils.CustomNetworkConnectivity;
import sipl.meterreading.base.utils.CustomProgressDialog;
import sipl.meterreading.base.utils.CustomVolley;

public class ShowListActivity extends AppCompatActivity {
    /**
     * Holds the simple name of TakeMeterReadingActivity, not of this class, and is passed to
     * CustomVolley as the request tag.
     */
    public static final String TAG = TakeMeterReadingActivity.class.getSimpleName();
    ImageView imgDocPic, imgAadharPic;
    TextView txt_meterRedaingNo, txt, txt_meter;
    WebView webview;
    LinearLayout linearError, linearRecord;
    /**
     * Each string starts empty, so an extra missing from the intent leaves "". AadharImage starts
     * null and is set only in the array branch of the reply.
     */
    String HTMLTag = "", MeterId = "", ConsumerId = "", Type = "", PageType = "", ImageReading = "", AadharImage;
    Dialog pd;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_list);
        // Any exception during setup is caught and dropped, so the screen stays as the layout drew
        // it.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Done Reading");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            // Must run before the request, because both callbacks use the views and the progress
            // dialog bound here.
            atttachID();
            // Each extra is copied only when present, so a missing one keeps its "" default.
            if (getIntent() != null) {
                if (getIntent().getStringExtra("MeterId") != null) {
                    MeterId = getIntent().getStringExtra("MeterId");
                }
            }
            if (getIntent() != null) {
                if (getIntent().getStringExtra("ConsumerId") != null) {
                    ConsumerId = getIntent().getStringExtra("ConsumerId");
                }
            }
            if (getIntent() != null) {
                if (getIntent().getStringExtra("Type") != null) {
                    Type = getIntent().getStringExtra("Type");
                }
            }
            if (getIntent() != null) {
                if (getIntent().getStringExtra("PageType") != null) {
                    PageType = getIntent().getStringExtra("PageType");
                }
            }
            getMeterReadingNo(MeterId, ConsumerId, Type);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and then a new DoneReadingListActivity is started on top.
        super.onBackPressed();
        startActivity(new Intent(ShowListActivity.this, DoneReadingListActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate takes the same path as the hardware back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void atttachID() {
        // Creates the progress dialog that getMeterReadingNo shows and its callbacks dismiss.
        pd = CustomProgressDialog.getInstance().customProgressDialog(this);
        imgDocPic = findViewById(R.id.imgDocPic);
        txt_meterRedaingNo = findViewById(R.id.txt_meterRedaingNo);
        webview = findViewById(R.id.webview);
        linearError = findViewById(R.id.linearError);
        linearRecord = findViewById(R.id.linearRecord);
        imgAadharPic = findViewById(R.id.imgAadharPic);
        txt = findViewById(R.id.txt);
        txt_meter = findViewById(R.id.txt_meter);
    }

    /**
     * Sends the request only when CustomNetworkConnectivity reports a connection, and answers
     * asynchronously through the callbacks below. The parameters shadow the fields of the same
     * names.
     */
    public void getMeterReadingNo(String MeterId, String ConsumerId, String Type) {
        if (CustomNetworkConnectivity.getInstance().checkInternetConnection(ShowListActivity.this)) {
            HashMap<String, String> stringStringHashMap = new HashMap<>();
            stringStringHashMap.put("Token", "YOUR_API_TOKEN");
            stringStringHashMap.put("MeterNo", MeterId);
            stringStringHashMap.put("ConsumerID", ConsumerId);
            if (pd != null) {
                pd.show();
            }
            // The dialog shown just above is dismissed at the start of either callback.
            CustomVolley.getInstance().getVolley(ShowListActivity.this, "https://meter-service.example/api/AndroidApi/BindPhotoWithDetail", stringStringHashMap, TAG, new CustomVolley.IRequestCallbacks() {
                @Override
                public void onStringResponse(String response) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // A null or empty reply only dismisses the dialog, and neither panel is
                    // changed.
                    if (response != null && !response.isEmpty()) {
                        try {
                            // The service answers either with an object or with an array of records
                            Object json = new JSONTokener(response).nextValue();
                            // The reply is parsed a second time below into the concrete type that
                            // nextValue detected.
                            if (json instanceof JSONObject) {
                                linearError.setVisibility(View.GONE);
                                linearRecord.setVisibility(View.VISIBLE);
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing GridDetail or PhotoDetail key throws JSONException,
                                // and the catch below then shows the error panel.
                                JSONArray array = jsonObject.getJSONArray("GridDetail");
                                // Each pass overwrites ImageReading, so only the last record
                                // counts. For example, [{"TotalRecord":"a"},{"TotalRecord":"b"}]
                                // leaves "b", and an empty array leaves the previous value.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject1 = array.getJSONObject(i);
                                    ImageReading = jsonObject1.getString("TotalRecord");
                                }
                                // In this branch the meter label and image visibility are left as
                                // they are; only the bitmap is set.
                                if (!ImageReading.isEmpty()) {
                                    imageintoImageView();
                                }
                                JSONArray array1 = jsonObject.getJSONArray("PhotoDetail");
                                for (int i = 0; i < array1.length(); i++) {
                                    JSONObject jsonObject1 = array1.getJSONObject(i);
                                    HTMLTag = jsonObject1.getString("HTMLTag");
                                }
                                // JavaScript is turned off before the server-supplied HTML is
                                // loaded with a null base URL.
                                webview.getSettings().setJavaScriptEnabled(false);
                                webview.getSettings().setBuiltInZoomControls(true);
                                webview.loadDataWithBaseURL(null, HTMLTag, "text/html", "utf-8", null);
                            } else if (json instanceof JSONArray) {
                                JSONArray jsonArray = new JSONArray(response);
                                // Only the first element is checked for Error. An empty array
                                // makes getJSONObject(0) throw, which ends in the error panel.
                                if (jsonArray.getJSONObject(0).has("Error")) {
                                    linearError.setVisibility(View.VISIBLE);
                                    linearRecord.setVisibility(View.GONE);
                                    return;
                                }
                                linearError.setVisibility(View.GONE);
                                linearRecord.setVisibility(View.VISIBLE);
                                // This loop runs at least once, because element 0 exists, so
                                // AadharImage is never null after it. Later records overwrite
                                // earlier ones.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // A value whose text reads null in any letter case is stored
                                    // as "", and the empty check then skips that image. A missing
                                    // key throws JSONException.
                                    ImageReading = jsonObject.getString("MeterImage").equalsIgnoreCase("null") ? "" : jsonObject.getString("MeterImage");
                                    AadharImage = jsonObject.getString("AadharPhoto").equalsIgnoreCase("null") ? "" : jsonObject.getString("AadharPhoto");
                                    HTMLTag = jsonObject.getString("HTMLTag").equalsIgnoreCase("null") ? "" : jsonObject.getString("HTMLTag");
                                }
                                if (!ImageReading.isEmpty()) {
                                    txt_meter.setVisibility(View.VISIBLE);
                                    imgDocPic.setVisibility(View.VISIBLE);
                                    imageintoImageView();
                                }
                                if (!AadharImage.isEmpty()) {
                                    txt.setVisibility(View.VISIBLE);
                                    imgAadharPic.setVisibility(View.VISIBLE);
                                    byte[] aadharPhoto = Base64.decode(AadharImage, Base64.DEFAULT);
                                    // decodeByteArray returns null for bytes that are not an
                                    // image, and setting null leaves the ImageView blank.
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(aadharPhoto, 0, aadharPhoto.length);
                                    imgAadharPic.setImageBitmap(bitmap);
                                }
                                webview.getSettings().setJavaScriptEnabled(false);
                                webview.getSettings().setBuiltInZoomControls(true);
                                webview.loadDataWithBaseURL(null, HTMLTag, "text/html", "utf-8", null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any parse failure hides the record panel and shows the error panel.
                            linearError.setVisibility(View.VISIBLE);
                            linearRecord.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The panels and the error dialog change only when the progress dialog is
                    // still showing at this point.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                        linearError.setVisibility(View.VISIBLE);
                        linearRecord.setVisibility(View.GONE);
                        CustomAlertDialog.getInstance().customExceptionDialog(ShowListActivity.this, error.getMessage());
                    }
                }
            });
        } else {
            // With no connection no request is sent, and the panels stay as laid out.
            CustomAlertDialog.getInstance().customNetworkDialog(ShowListActivity.this);
        }
    }

    /**
     * Decodes the base64 in ImageReading into imgDocPic. Both callers call it only when that
     * string is non-empty.
     */
    private void imageintoImageView() {
        byte[] meterPhoto = Base64.decode(ImageReading, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(meterPhoto, 0, meterPhoto.length);
        imgDocPic.setImageBitmap(bitmap);
    }

}
