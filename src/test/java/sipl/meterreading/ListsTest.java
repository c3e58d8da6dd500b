/*
 * Exercises the pending and done reading lists for MRU101. Both lists build a table inside
 * R.id.linearLayout whose first row is a header, so a table of n+1 rows holds n records. The
 * pending list filters as the user types and when scan is pressed, and a row's link opens the
 * reading screen with that record's ids in the intent. The done list's link opens a detail screen
 * showing the reading's photo.
 */
package sipl.meterreading;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;

import sipl.meterreading.base.activity.DashBoardActivity;
import sipl.meterreading.base.activity.DoneReadingListActivity;
import sipl.meterreading.base.activity.PendingReadingListActivity;
import sipl.meterreading.base.activity.ShowListActivity;
import sipl.meterreading.base.activity.TakeMeterReadingActivity;
import sipl.meterreading.base.activity.TakeMeterReadingNewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J11 pending list, J12 done list and detail. */
public class ListsTest extends AppTest {
    /**
     * The lists need an MRU chosen on the dashboard, because the dashboard refuses to open reading
     * screens without one.
     */
    private static DashBoardActivity readerDashboard() {
        DashBoardActivity dashboard = login(READER);
        choose(dashboard, R.id.spn_mru, "MRU101");
        return dashboard;
    }

    @Test
    public void pendingTableFiltersAndItsLinkOpensTheReadingPrefilled() {
        DashBoardActivity dashboard = readerDashboard();
        click(dashboard, R.id.cardView_PMR);
        PendingReadingListActivity pending = follow(dashboard, PendingReadingListActivity.class);
        assertEquals("Total Records: 2", text(pending, R.id.txtTotalRecords));
        // Three rows: the header plus the two pending records counted above.
        assertEquals(3, table(pending).size());

        // Typing alone filters the list. A meter number that matches no record leaves zero records
        // and shows the error panel.
        type(pending, R.id.txtMeterNo, "M9");
        assertEquals("Total Records: 0", text(pending, R.id.txtTotalRecords));
        assertTrue(shown(pending, R.id.linearError));
        type(pending, R.id.txtMeterNo, "M5001");
        click(pending, R.id.btn_Scan);
        assertEquals("Total Records: 1", text(pending, R.id.txtTotalRecords));
        assertEquals(2, table(pending).size());
        // After the third radio button switches the filter, the lowercase "kavita" still leaves
        // exactly one record.
        click(pending, R.id.radioBtn3);
        type(pending, R.id.txtCFNAme, "kavita");
        assertEquals("Total Records: 1", text(pending, R.id.txtTotalRecords));
        assertEquals(2, table(pending).size());

        // The link in the M5002 row passes its meter, consumer, bill data id and MRU as string
        // extras, and the opened screen shows the consumer's address.
        tapCell(pending, "M5002", "Take Reading");
        TakeMeterReadingActivity reading = follow(pending, TakeMeterReadingActivity.class);
        Intent intent = reading.getIntent();
        assertEquals("M5002", intent.getStringExtra("MeterId"));
        assertEquals("C1002", intent.getStringExtra("ConsumerId"));
        assertEquals("2", intent.getStringExtra("BillDataID"));
        assertEquals("MRU101", intent.getStringExtra("MRU"));
        assertEquals("14 Station Road", text(reading, R.id.txt_address));

        // txtNext on the pending list leads to the new-meter reading screen instead.
        click(pending, R.id.txtNext);
        follow(pending, TakeMeterReadingNewActivity.class);
    }

    @Test
    public void doneTableLinkOpensTheReadingWithItsPhoto() {
        DashBoardActivity dashboard = readerDashboard();
        click(dashboard, R.id.cardView_DMR);
        DoneReadingListActivity done = follow(dashboard, DoneReadingListActivity.class);
        assertEquals(2, table(done).size());
        tapCell(done, "M5003", "View");
        ShowListActivity detail = follow(done, ShowListActivity.class);
        assertEquals("C1003", detail.getIntent().getStringExtra("ConsumerId"));
        assertTrue(shown(detail, R.id.imgDocPic));
        assertNotNull(((ImageView) detail.findViewById(R.id.imgDocPic)).getDrawable());
        // The detail must show its record, not the error panel, and its WebView must not run
        // scripts.
        assertFalse(shown(detail, R.id.linearError));
        assertFalse(scriptsRun(detail));
    }

    @Test
    public void detailOfAMeterWithoutAReadingShowsTheErrorPanel() {
        // Called only for its effect: a logged-in reader with MRU101 saved in the preferences.
        readerDashboard();
        // Opened directly with the extras a done-list link would carry, but for M5001, which has
        // no reading yet. The screen must then show the error panel in place of the record.
        ShowListActivity detail = open(ShowListActivity.class, new Intent().putExtra("MeterId", "M5001").putExtra("ConsumerId", "C1001"));
        assertTrue(shown(detail, R.id.linearError));
        assertFalse(shown(detail, R.id.linearRecord));
    }
}
