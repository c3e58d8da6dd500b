/*
 * Logs in as ADMIN and drives the assign, MIS report and close-MRU screens against ApiServer,
 * whose data these calls change: an assignment moves an MRU to another user, and a close takes it
 * off the open lists. Each test first checks the screen's prompts for missing input, then the
 * server's reply text and the lists that result. Counts and names in the assertions rest on the
 * contents of the data file that ApiServer loads.
 */
package sipl.meterreading;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import sipl.meterreading.base.activity.CloseMRUActivity;
import sipl.meterreading.base.activity.DashBoardActivity;
import sipl.meterreading.base.activity.MISReportActivity;
import sipl.meterreading.base.activity.TakeMeterReadingActivity;
import sipl.meterreading.base.activity.UserAssignActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** J13 assign, J14 MIS report, J15 close MRU. */
public class SupervisorTest extends AppTest {
    @Test
    public void assignsTheTickedMrusToTheChosenUser() {
        DashBoardActivity admin = login(ADMIN);
        click(admin, R.id.cardView_AssignToUser);
        UserAssignActivity assign = follow(admin, UserAssignActivity.class);
        // BindSectionID lists every section in the data file, here S01 and S02.
        assertEquals(Arrays.asList("S01", "S02"), items(assign, R.id.spn_sectionId));
        menu(assign, R.id.action_save);
        assertEquals("Please Select User Name", toast());

        type(assign, R.id.txtUserName, "meena");
        // DrillDownForUser matches the typed text case-insensitively anywhere in "UserName :
        // UserCode", so "meena" finds this entry.
        assertEquals("Meena Das : U004", ((AutoCompleteTextView) assign.findViewById(R.id.txtUserName)).getAdapter().getItem(0));
        type(assign, R.id.txtUserName, "Meena Das : U004");
        menu(assign, R.id.action_save);
        assertEquals("Please Select Assign To", toast());

        click(assign, R.id.txt_AssignTo);
        Dialog mrus = ShadowDialog.getLatestDialog();
        RecyclerView list = mrus.findViewById(R.id.recyclerview);
        // RecyclerView creates its rows only during layout, so it is measured and laid out by hand
        // at 480 × 800 before the rows can be counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // GetMRUBasisOnSectionID returns only MRUs that are not closed, so three open MRUs are
        // expected.
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.txt_emp)).getText().toString().equals("MRU103")) {
                list.getChildAt(i).findViewById(R.id.checkbox).performClick();
            }
        }
        press(mrus, DialogInterface.BUTTON_POSITIVE);
        assertEquals("MRU103", text(assign, R.id.txt_AssignTo));

        menu(assign, R.id.action_save);
        // AllocateMRUToUser counts only the listed MRUs it finds open, so the one ticked MRU gives
        // 1.
        assertEquals("1 MRU assigned to Meena Das.", toast());
        // Joining both fields and comparing with the empty string checks that the save cleared
        // both.
        assertEquals("", text(assign, R.id.txt_AssignTo) + text(assign, R.id.txtUserName));
        // BindMRU lists the open MRUs whose User equals the caller's code, so the user logging in
        // here now sees MRU103.
        assertEquals(Arrays.asList("Select MRU", "MRU103"), items(login("9000000004"), R.id.spn_mru));
    }

    @Test
    public void misReportListsASectionAndItsLinkOpensAReading() {
        DashBoardActivity admin = login(ADMIN);
        click(admin, R.id.cardView_MISReport);
        MISReportActivity report = follow(admin, MISReportActivity.class);
        assertEquals(Arrays.asList("Select Section Id", "S01", "S02"), items(report, R.id.spn_sectionId));
        // With no section chosen, CheckStatusForSupervisior covers every open MRU, because mrus
        // treats a null or empty section as all; each consumer is one row.
        assertEquals(8, table(report).size());
        choose(report, R.id.spn_sectionId, "S02");
        assertEquals(3, table(report).size());

        // The Take Reading link calls TakeReading with the meter number, consumer ID and phone
        // number, in that order, and the reading screen must receive them.
        tapCell(report, "M6001", "Take Reading");
        TakeMeterReadingActivity reading = follow(report, TakeMeterReadingActivity.class);
        assertEquals("C2001", reading.getIntent().getStringExtra("ConsumerId"));
        assertEquals("9822222221", text(reading, R.id.txt_mobileNo));
    }

    @Test
    public void closingAnMruNeedsRemarksAndTakesItOffTheList() {
        DashBoardActivity admin = login(ADMIN);
        click(admin, R.id.cardView_CloseMRU);
        CloseMRUActivity close = follow(admin, CloseMRUActivity.class);
        // BindCloseMRUList gives one row for each open MRU, with its total, done and pending
        // counts.
        assertEquals(6, table(close).size());

        tapCell(close, "MRU103", "Close");
        // Pressing OK with the remarks box empty must be stopped with a toast.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please Enter Remarks", toast());

        tapCell(close, "MRU103", "Close");
        Dialog remarks = ShadowDialog.getLatestDialog();
        ((EditText) remarks.findViewById(R.id.txt_Remarks)).setText("Consumers shifted");
        press(remarks, DialogInterface.BUTTON_POSITIVE);
        assertEquals("MRU MRU103 closed successfully.", toast());
        // CloseMRU marks the MRU Closed and stores the remarks; closeList skips closed MRUs, so
        // the table loses exactly that row.
        assertEquals(5, table(close).size());
        for (List<TextView> row : table(close)) {
            assertNotEquals("MRU103", row.get(1).getText().toString());
        }
    }
}
