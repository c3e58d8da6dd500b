/*
 * Checks the dashboard that a login leads to. The MRU spinner fills with the user's MRUs, and
 * choosing one saves it in the MRUCredentials preferences and updates the three count cards.
 * Reading screens stay closed until an MRU is chosen, the admin cards show only for some users,
 * and logout empties both preference files. Each test first logs in through AppTest.login, which
 * passes through the login and OTP screens.
 */
package sipl.meterreading;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Arrays;

import sipl.meterreading.base.activity.DashBoardActivity;
import sipl.meterreading.base.activity.DoneReadingListActivity;
import sipl.meterreading.base.activity.LoginActivity;
import sipl.meterreading.base.activity.MeterNoReadingActivity;
import sipl.meterreading.base.activity.PendingReadingListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 dashboard, J6 logout. */
public class DashboardTest extends AppTest {
    @Test
    public void dashboardListsTheUsersMrusAndCountsTheChosenOne() {
        DashBoardActivity dashboard = login(READER);
        // The first item is a prompt, so the user's two MRUs follow it at positions 1 and 2.
        assertEquals(Arrays.asList("Select MRU", "MRU101", "MRU102"), items(dashboard, R.id.spn_mru));
        // A PopupMenu supplies a Menu object outside any action bar, so the options menu can be
        // filled into it and the title of R.id.action_name read.
        Menu menu = new PopupMenu(dashboard, dashboard.findViewById(R.id.spn_mru)).getMenu();
        dashboard.onCreateOptionsMenu(menu);
        assertEquals("User: Sunil Yadav", menu.findItem(R.id.action_name).getTitle().toString());

        choose(dashboard, R.id.spn_mru, "MRU101");
        assertEquals("MRU101", dashboard.getSharedPreferences("MRUCredentials", Context.MODE_PRIVATE).getString("MRU", null));
        // For MRU101 the total of 3 splits into 2 pending plus 1 done, as the three card texts
        // show after the choice.
        assertEquals("Meter Reading\n(3)", text(dashboard, R.id.txt_MeterReading));
        assertEquals("Pending Meter Reading\n(2)", text(dashboard, R.id.txt_Pending));
        assertEquals("Done Meter Reading\n(1)", text(dashboard, R.id.txt_Done));

        choose(dashboard, R.id.spn_mru, "MRU102");
        assertEquals("Meter Reading\n(1)", text(dashboard, R.id.txt_MeterReading));
        // A new dashboard reselects MRU102 from the saved preference, so the choice outlives the
        // screen it was made on.
        DashBoardActivity again = open(DashBoardActivity.class);
        assertEquals("MRU102", ((Spinner) again.findViewById(R.id.spn_mru)).getSelectedItem());
    }

    @Test
    public void readingScreensNeedAnMruAndGetIt() {
        DashBoardActivity dashboard = login(READER);
        click(dashboard, R.id.cardView_PMR);
        assertEquals("Please select MRU", toast());
        // With no MRU chosen, the click shows only the toast and starts no screen.
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        choose(dashboard, R.id.spn_mru, "MRU101");
        click(dashboard, R.id.cardView_MR);
        assertEquals("MRU101", follow(dashboard, MeterNoReadingActivity.class).getIntent().getStringExtra("MRU"));
        click(dashboard, R.id.cardView_PMR);
        follow(dashboard, PendingReadingListActivity.class);
        ((BottomNavigationView) dashboard.findViewById(R.id.navigation)).setSelectedItemId(R.id.MeterReadingDone);
        assertEquals("MRU101", follow(dashboard, DoneReadingListActivity.class).getIntent().getStringExtra("MRU"));
    }

    @Test
    public void onlyAdminAndSupervisorSeeTheirCards() {
        DashBoardActivity reader = login(READER);
        // None of the three restricted cards may be visible to the reader.
        assertFalse(shown(reader, R.id.cardView_AssignToUser) || shown(reader, R.id.cardView_MISReport) || shown(reader, R.id.cardView_CloseMRU));
        DashBoardActivity admin = login(ADMIN);
        assertTrue(shown(admin, R.id.cardView_AssignToUser) && shown(admin, R.id.cardView_MISReport) && shown(admin, R.id.cardView_CloseMRU));
        // A third number, logged in the same way, must at least see the assign card; its other
        // cards are not checked.
        DashBoardActivity supervisor = login("9000000002");
        assertTrue(shown(supervisor, R.id.cardView_AssignToUser));
    }

    @Test
    public void logoutClearsBothPreferenceFilesAndOpensLogin() {
        DashBoardActivity dashboard = login(READER);
        choose(dashboard, R.id.spn_mru, "MRU101");
        menu(dashboard, R.id.logout);
        // The logout menu item only asks. Pressing the positive button confirms, and only then is
        // the login screen started.
        press(dialog("Do You want to logout now?"), DialogInterface.BUTTON_POSITIVE);
        follow(dashboard, LoginActivity.class);
        assertTrue(dashboard.getSharedPreferences("LoginCredentials", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(dashboard.getSharedPreferences("MRUCredentials", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
