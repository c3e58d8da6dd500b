/*
 * Covers meter search, taking a reading, reading a meter that is not on record, and the bill with
 * its PDF download. The helpers chain the user's path: searchScreen logs in as the reader and
 * picks MRU101, readingScreen searches one meter and opens its reading, and doorLockedBill saves a
 * reading that needs no photo to reach the bill. shootPhoto registers a camera activity, clicks
 * the photo button and writes a real JPEG into the file the app named, and the result is then
 * delivered back. HTML screens are checked through the data their WebView last loaded.
 */
package sipl.meterreading;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import sipl.meterreading.base.activity.BillDownloadActivity;
import sipl.meterreading.base.activity.DashBoardActivity;
import sipl.meterreading.base.activity.MeterNoReadingActivity;
import sipl.meterreading.base.activity.TakeMeterReadingActivity;
import sipl.meterreading.base.activity.TakeMeterReadingNewActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 meter search, J8 reading, J9 new-meter reading, J10 bill. */
public class ReadingTest extends AppTest {
    /**
     * The MRU is chosen first because the reading card refuses to open without one.
     */
    private static MeterNoReadingActivity searchScreen() {
        DashBoardActivity dashboard = login(READER);
        choose(dashboard, R.id.spn_mru, "MRU101");
        click(dashboard, R.id.cardView_MR);
        return follow(dashboard, MeterNoReadingActivity.class);
    }

    /**
     * The search runs on the scan button; typing only puts the text into whichever field is given.
     */
    private static void search(MeterNoReadingActivity search, int field, String text) {
        type(search, field, text);
        click(search, R.id.btn_Scan);
    }

    /**
     * Robolectric keeps only the most recent loadDataWithBaseURL call, so this returns what the
     * latest search or load put on screen.
     */
    private static String html(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The take-reading menu item acts on the meter found by the search just run.
     */
    private static TakeMeterReadingActivity readingScreen(String meterNo) {
        MeterNoReadingActivity search = searchScreen();
        search(search, R.id.txtMeterNo, meterNo);
        menu(search, R.id.action_takeReading);
        return follow(search, TakeMeterReadingActivity.class);
    }

    /**
     * Door Locked is saved here with no reading number and no photo, which is the shortest way to
     * a bill.
     */
    private static BillDownloadActivity doorLockedBill() {
        TakeMeterReadingActivity reading = readingScreen("M5001");
        choose(reading, R.id.spn_meterstatus, "Door Locked");
        menu(reading, R.id.action_save);
        return follow(reading, BillDownloadActivity.class);
    }

    /**
     * RESULT_OK comes with no data intent, so the app has to find the picture in the EXTRA_OUTPUT
     * file, which shootPhoto has already written.
     */
    private static void takePhoto(Activity activity, int button) throws Exception {
        shadowOf(activity).receiveResult(shootPhoto(activity, button).intent, Activity.RESULT_OK, null);
        Start.settle();
    }

    /** The camera app (Robolectric's package manager) takes a small JPEG into the file the app asked for. */
    private static ShadowActivity.IntentForResult shootPhoto(Activity activity, int button) throws Exception {
        // Each test has its own app folders, but FileProvider keeps the first one's for good.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, hence setAccessible and get(null) with no instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        // Grants camera and storage access before the click, so the test never has to answer a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone; Robolectric's starts unmounted
        // Robolectric resolves no activity for an implicit intent unless one is registered. An
        // IMAGE_CAPTURE filter with CATEGORY_DEFAULT is needed because implicit activity starts
        // only match filters that declare that category.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capture);

        click(activity, button);
        // The click must have started an activity for a result; its intent carries the output Uri.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The Uri path begins with the "/pictures/" root that maps to the external Pictures
        // folder. Dropping that prefix leaves the file name, so "/pictures/a.jpg" becomes
        // Pictures/a.jpg.
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getPath().substring("/pictures/".length()));
        // A 24 by 24 all-black JPEG is enough for the app to decode a real image into its
        // ImageView.
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return request;
    }

    @Test
    public void searchFindsAConsumerByMeterConsumerIdOrName() {
        MeterNoReadingActivity search = searchScreen();
        search(search, R.id.txtMeterNo, "M5001");
        assertTrue(html(search).contains("Ramesh Gupta"));
        // The radio buttons choose which field the search uses: meter number by default, consumer
        // ID for the second, consumer name for the third. The third also reveals the name field,
        // and a lowercase name still finds the consumer.
        click(search, R.id.radioBtn2);
        search(search, R.id.txtConsumerID, "C1002");
        assertTrue(html(search).contains("Kavita Sharma"));
        click(search, R.id.radioBtn3);
        assertTrue(shown(search, R.id.TextLayoutCFAName));
        search(search, R.id.txtCFNAme, "pooja");
        assertTrue(html(search).contains("Pooja Singh"));
    }

    @Test
    public void takeReadingGoesWhereTheSearchLeadsOnly() {
        MeterNoReadingActivity search = searchScreen();
        // Before any search the menu item only shows a toast.
        menu(search, R.id.action_takeReading);
        assertEquals("Please Search Meter Or Consumer Id", toast());
        // M5003 already has a reading, so the menu item refuses it.
        search(search, R.id.txtMeterNo, "M5003");
        menu(search, R.id.action_takeReading);
        assertEquals("Bill Reading already taken.!", toast());

        // M9999 is not on record, so the new-meter screen opens with that number filled in.
        search(search, R.id.txtMeterNo, "M9999");
        menu(search, R.id.action_takeReading);
        TakeMeterReadingNewActivity newMeter = follow(search, TakeMeterReadingNewActivity.class);
        assertEquals("M9999", text(newMeter, R.id.text_MaterNo));

        // A known meter with no reading opens the ordinary reading screen, prefilled from the
        // search result.
        search(search, R.id.txtMeterNo, "M5001");
        menu(search, R.id.action_takeReading);
        TakeMeterReadingActivity reading = follow(search, TakeMeterReadingActivity.class);
        assertEquals("1", reading.getIntent().getStringExtra("BillDataID"));
        assertEquals("9811111111", text(reading, R.id.txt_mobileNo));
        assertEquals("DTR11", text(reading, R.id.txt_DTRNO));
    }

    @Test
    public void readingWithAPhotoIsSavedAndOpensItsBill() throws Exception {
        TakeMeterReadingActivity reading = readingScreen("M5001");
        assertTrue(html(reading).contains("Ramesh Gupta"));
        assertFalse(scriptsRun(reading));
        assertEquals(Arrays.asList("Select Meter Status", "Ok", "Door Locked", "Meter Defective", "Others"), items(reading, R.id.spn_meterstatus));
        // Each save stops at the first missing item, in this order: reading number, then photo,
        // then the mobile number once the verify box is ticked and the field cleared.
        choose(reading, R.id.spn_meterstatus, "Ok");
        menu(reading, R.id.action_save);
        assertEquals("Please Enter Meter ReadingNo!", toast());
        type(reading, R.id.txt_meterRedaingNo, "1250");
        menu(reading, R.id.action_save);
        assertEquals("Please Click Image", toast());
        takePhoto(reading, R.id.btn_DocPic);
        assertNotNull(((ImageView) reading.findViewById(R.id.imgDocPic)).getDrawable());
        click(reading, R.id.checkVerify);
        type(reading, R.id.txt_mobileNo, "");
        menu(reading, R.id.action_save);
        assertEquals("Please Enter Mobile No", toast());
        type(reading, R.id.txt_mobileNo, "9800000000");

        menu(reading, R.id.action_save);
        BillDownloadActivity bill = follow(reading, BillDownloadActivity.class);
        // The bill is checked by exact table cells, so any change to the markup around these
        // values breaks the asserts.
        assertTrue(html(bill).contains("<td>Units</td><td>50</td>"));
        assertTrue(html(bill).contains("<td>Amount (Rs.)</td><td>375.00</td>"));
        assertFalse(scriptsRun(bill));
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedStillReachesIt() throws Exception {
        // A second screen built from the first one's intent gives this test its own controller,
        // which it can recreate.
        ActivityController<TakeMeterReadingActivity> screen = Robolectric.buildActivity(TakeMeterReadingActivity.class, readingScreen("M5001").getIntent()).setup();
        Start.settle();
        ShadowActivity.IntentForResult request = shootPhoto(screen.get(), R.id.btn_DocPic);
        // recreate destroys the screen and builds a new one, as a rotation does, between the
        // camera starting and its result arriving. Whatever the screen needs to find the photo
        // file must survive this.
        TakeMeterReadingActivity recreated = screen.recreate().get();
        Start.settle();
        // The result goes straight to the recreated screen; takePhoto would click the button
        // again.
        shadowOf(recreated).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) recreated.findViewById(R.id.imgDocPic)).getDrawable());
    }

    @Test
    public void otherStatusNeedsItsReasonAndASecondReadingOfABillIsRefused() {
        TakeMeterReadingActivity first = readingScreen("M5001");
        // A second screen on the same bill is opened before the first one saves, so its later save
        // is the second reading of that bill.
        TakeMeterReadingActivity second = open(TakeMeterReadingActivity.class, first.getIntent());
        // Choosing Others reveals a second spinner, and saving is refused until it has a choice.
        choose(first, R.id.spn_meterstatus, "Others");
        assertTrue(shown(first, R.id.linear_mrustatusOther));
        menu(first, R.id.action_save);
        assertEquals("Please Select Meter Status Other!", toast());
        choose(first, R.id.spn_meterstatusOther, "Meter Burnt");
        menu(first, R.id.action_save);
        follow(first, BillDownloadActivity.class);

        choose(second, R.id.spn_meterstatus, "Door Locked");
        menu(second, R.id.action_save);
        // dialog fails unless a showing dialog has this message, so the call alone is the check.
        dialog("Bill Reading already taken.!");
    }

    @Test
    public void newMeterReadingIsSavedAndReturnsToTheSearch() {
        MeterNoReadingActivity search = searchScreen();
        search(search, R.id.txtMeterNo, "M9999");
        menu(search, R.id.action_takeReading);
        TakeMeterReadingNewActivity reading = follow(search, TakeMeterReadingNewActivity.class);
        // The new-meter screen takes the MRU chosen on the dashboard.
        assertEquals("MRU101", text(reading, R.id.txt_MeterReadingMRU));
        choose(reading, R.id.spn_meterstatuts, "Ok");
        menu(reading, R.id.action_save);
        assertEquals("Please Enter Meter Reading!", toast());
        // Door Locked with a name saves without any reading number and returns to a fresh search
        // screen.
        choose(reading, R.id.spn_meterstatuts, "Door Locked");
        type(reading, R.id.txt_CfName, "Nitin");
        menu(reading, R.id.action_save);
        assertEquals("Meter Reading Saved Successfully.", toast());

        MeterNoReadingActivity again = follow(reading, MeterNoReadingActivity.class);
        search(again, R.id.txtMeterNo, "M9999");
        // Once saved, M9999 is refused: the refusal message is the whole HTML the search loads.
        assertEquals("Bill Reading already taken.!", html(again));
    }

    @Test
    public void billDownloadWritesThePdfAndOpensAViewer() throws Exception {
        BillDownloadActivity bill = doorLockedBill();
        assertTrue(html(bill).contains("Electricity Bill"));
        // Granted before the click so the download does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(bill, R.id.downloadLink);
        // Start.settle waits only for Volley requests, so the test polls until the viewer intent
        // appears.
        settleUntil(() -> shadowOf(bill).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(bill).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        File pdf = new File(bill.getExternalFilesDir(null), "Bill.pdf");
        assertEquals(pdf.getPath(), viewer.getData().getPath());
        // ISO-8859-1 maps each byte to exactly one char, so the PDF's binary parts cannot break
        // the decoding and its text operators can be searched.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF-") && content.contains("(Meter No M5001)"));
    }

    @Test
    public void refusedStoragePermissionIsExplainedAndAskedAgain() {
        BillDownloadActivity bill = doorLockedBill();
        // Storage is refused and the rationale flag set, so the click shows the explanation dialog
        // first. Pressing its positive button must request only the storage permission again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(bill.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        click(bill, R.id.downloadLink);
        press(dialog("Read/Write permission required to read/write content from sdcard."), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(bill).getLastRequestedPermission().requestedPermissions);
    }
}
