/*
 * Shows a bill passed in as HTML and lets the user download the bill PDF from a link that the
 * launching intent also supplies. onCreate binds the views first and then copies the intent extras
 * into fields, loading any HTML into the WebView. The download button goes through
 * BillDownloadActivityPermissionsDispatcher, which calls downloadPaySlip only once write storage
 * permission is held; the rationale, denied and never-ask methods handle the other outcomes. On
 * success the file is opened with an external PDF viewer, and back navigation returns to
 * DashBoardActivity and finishes this screen.
 */
package sipl.meterreading.base.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.AsyncHttpClientMiddleware;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import sipl.meterreading.R;
import sipl.meterreading.base.utils.CustomProgressDialog;
import sipl.meterreading.support.AlertDialogManager;
import sipl.meterreading.support.ICustomClickListener;

@RuntimePermissions
public class BillDownloadActivity extends AppCompatActivity {
    public static final String TAG = "BillDownloadActivity";
    WebView webview;
    Button downloadLink;
    /**
     * Both start as "" and keep that value when the intent lacks the matching extra.
     */
    String HTMLDATA = "", DownloadBill = "";
    /**
     * Dismissed in the progress callback if it happens to be showing.
     */
    ProgressDialog progressDialog;
    MaterialProgressBar progress_bar_download;
    /**
     * Custom dialog from CustomProgressDialog, closed in the download completion callback when it
     * is showing.
     */
    Dialog pd;
    /**
     * Set in downloadPaySlip and read again in the completion callback to build the viewer URI, so
     * both refer to the same file.
     */
    File mediaFile;
    String id, pdfname;
    String path, BillDataReadingID;
    AlertDialogManager alertDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_download);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Bill Download");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            // Views must be bound before the extras are applied, because the HTML branch below
            // writes into webview.
            findViewId();
            if (getIntent() != null) {

                if (getIntent().getStringExtra("HTMLTag") != null) {
                    HTMLDATA = getIntent().getStringExtra("HTMLTag");
                    // The markup is rendered as static content with zoom controls and no base URL.
                    webview.getSettings().setJavaScriptEnabled(false);
                    webview.getSettings().setBuiltInZoomControls(true);
                    webview.loadDataWithBaseURL(null, HTMLDATA, "text/html", "utf-8", null);
                }
                if (getIntent().getStringExtra("DownloadLink") != null) {
                    DownloadBill = getIntent().getStringExtra("DownloadLink");
                }
                if (getIntent().getStringExtra("BillDataReadingID") != null) {
                    BillDataReadingID = getIntent().getStringExtra("BillDataReadingID");
                }
            }

        } catch (Exception ex) {
            ex.getMessage();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow takes the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default; goToActivity then starts
        // DashBoardActivity and calls finish again.
        super.onBackPressed();
        goToActivity(this, DashBoardActivity.class);
    }

    /**
     * Starts cls from context and closes this screen so it is not left on the back stack.
     */
    private void goToActivity(Context context, Class cls) {
        Intent in = new Intent(context, cls);
        startActivity(in);
        this.finish();
    }


    public void findViewId() {
        webview = findViewById(R.id.webview);
        downloadLink = findViewById(R.id.downloadLink);
        progressDialog = new ProgressDialog(this);
        progress_bar_download = findViewById(R.id.progress_bar_download);
        pd = CustomProgressDialog.getInstance().customProgressDialog(BillDownloadActivity.this);
        alertDialogManager = new AlertDialogManager(this);

        downloadLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks never call downloadPaySlip directly; the dispatcher checks
                // WRITE_EXTERNAL_STORAGE first and may show a rationale or a system prompt.
                BillDownloadActivityPermissionsDispatcher.downloadPaySlipWithCheck(BillDownloadActivity.this);
            }
        });
    }


    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void downloadPaySlip() {
        // An empty child name resolves to the app's external files directory itself; mkdir runs
        // only when it does not exist yet.
        File file = new File(getExternalFilesDir(null), "");

        if (!file.exists()) {
            file.mkdir();
        }

        // The name is fixed as "Bill.pdf", so each download replaces the previous file in the same
        // directory.
        pdfname = "Bill" + ".pdf";
        mediaFile = new File(file, pdfname);
        path = mediaFile.getAbsolutePath();

        Ion.getDefault(this).getHttpClient().insertMiddleware(new SimpleMiddleware() {
            @Override
            public void onHeadersReceived(AsyncHttpClientMiddleware.OnHeadersReceivedDataOnRequestSentData data) {
                super.onHeadersReceived(data);
            }
        });
        // Ion fetches DownloadBill, drives progress_bar_download, streams the body into path and
        // reports the outcome once through the callback.
        Ion.with(this).load(DownloadBill).progressBar(progress_bar_download).
                progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        // Byte counts are cast to int for the bar; for example 2,500,000 of
                        // 5,000,000 bytes sets max 5,000,000 and progress 2,500,000, a half-full
                        // bar.
                        progress_bar_download.setMax((int) total);
                        progress_bar_download.setProgress((int) downloaded);
                    }
                }).write(new File(path)).setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File file) {

                // The callback runs on success and on failure, so the dialog is closed before
                // either branch.
                if (pd.isShowing())
                    pd.dismiss();
                if (e != null) {
                    Toast.makeText(BillDownloadActivity.this, "Unable To download Pdf File.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BillDownloadActivity.this, "Download complete", Toast.LENGTH_LONG).show();
                    // This local Uri hides the String field path; it is built from mediaFile, the
                    // same file the download was written to.
                    Uri path = Uri.fromFile(mediaFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    @SuppressLint("NoCorrespondingNeedsPermission")
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showRationaleForStorage(final PermissionRequest request) {
        Toast.makeText(this, "Read/Write permission required to read/write content from sdcard.", Toast.LENGTH_LONG).show();
        alertDialogManager.showDialog("App Permission", "Read/Write permission required to read/write content from sdcard.", true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        request.proceed();
                    }
                },
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        request.cancel();
                    }
                });  //Proceed after positive click on alert dialog, Cancel after negative click on alert dialog.
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showDeniedForStorage() {
        Toast.makeText(this, "Read/Write permission denied.", Toast.LENGTH_LONG).show();
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showNeverAskForStorage() {
        alertDialogManager.showDialog("App Permission", "Read/Write permission denied with never ask again.", true,
                new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package" scheme with this app's package name tells the settings app
                        // which app's details page to open.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                },
                null);  //Redirect to Settings Page after positive click on alert dialog, nothing after negative click on alert dialog.
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing results to the dispatcher lets a granted request go on to downloadPaySlip
        // without a second tap.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BillDownloadActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
