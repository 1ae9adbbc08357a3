/*
 * Tests the farmer list with its paging and search, the detail screen with location registration,
 * and the list of farmers with no recent collection, filtered by days. All of it runs against
 * StandInServers, whose clock is set once for the class. Lists are read through the RecyclerView:
 * rows() waits on the adapter count minus the header and footer, loadMore() scrolls to the footer
 * so its button is bound, and pages() steps through Load more one page at a time. Screens the app
 * starts are built from the intent that TestSupport.next returns, so a test must trigger each
 * start before it builds the next screen.
 */
package com.renvenix.vdcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.FarmerListFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.renvenix.vdcs.activity.Act_RegisterLocation;
import com.renvenix.vdcs.activity.FarmerDetailActivity;
import com.renvenix.vdcs.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;
import java.util.List;

import standin.StandInServers;

/** The farmer list, search, a farmer's details and location, and farmers who stopped pouring milk. */
@RunWith(RobolectricTestRunner.class)
public class FarmersTest {

    /**
     * Both location permissions. The test first checks them as the request the detail screen
     * makes, then grants them to the app.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @BeforeClass
    public static void servers() throws Exception {
        // Starts the servers once. The clock below is also set once, so every test in the class
        // sees 15 June 2024.
        TestSupport.startServers();
        // Days since each farmer's last collection count from the server's today.
        StandInServers.setTime(LocalDateTime.of(2024, 6, 15, 12, 0));
    }

    /** Logs in and taps the drawer item of the title. */
    private static MainActivity open(String mobile, String title) {
        MainActivity main = TestSupport.login(mobile);
        TestSupport.tapMenu(main, title);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recycler_view);
    }

    /** Waits until the list holds n farmer rows (besides its header and footer). */
    private static void rows(MainActivity main, int n) {
        // Subtracting 2 drops the header and footer, so a freshly cleared list has an item count
        // of 2 and reads as 0 rows.
        TestSupport.waitFor(() -> list(main).getAdapter().getItemCount() - 2 == n);
    }

    /** Scrolls to the end of the list, where the Load more button is. */
    private static View loadMore(MainActivity main) {
        // The footer sits at the last adapter position. btnLoad can only be found after scrolling
        // lays the footer out.
        list(main).scrollToPosition(list(main).getAdapter().getItemCount() - 1);
        TestSupport.waitFor(() -> main.findViewById(R.id.btnLoad) != null);
        return main.findViewById(R.id.btnLoad);
    }

    /** Taps Load more until the list holds the last of counts, waiting for each page; then the button hides. */
    private static void pages(MainActivity main, int... counts) {
        for (int k = 0; k < counts.length; k++) {
            // The first page arrives with the screen, so only later pages need a tap: counts 10,
            // 20, 24 mean two taps.
            if (k > 0) loadMore(main).performClick();
            rows(main, counts[k]);
        }
        // Once the server's full count has arrived, the button must be gone.
        assertEquals(View.GONE, loadMore(main).getVisibility());
    }

    @Test
    public void farmerListLoadsTenAPageUntilTheServersCount() {
        for (String mobile : new String[]{"9876500001", "9876500002"}) {
            MainActivity main = open(mobile, "Farmer List");
            // Ten per page: 10, then 20, then the last 4, for 24 farmers in all.
            pages(main, 10, 20, 24);
            assertTrue(TestSupport.texts(list(main)).containsAll(List.of("24", "Dahyabhai Chauhan")));

            // another society: none of this one's rows, and no Load more, until its first page comes
            TestSupport.pickSociety(main, 2);
            // Right after the switch only the header and footer remain, so the old society's rows
            // are cleared before the new page arrives.
            assertEquals(2, list(main).getAdapter().getItemCount());
            // loadMoreButton is read as a static field of the fragment class, not found in the
            // view tree.
            assertEquals(View.GONE, FarmerListFragment.loadMoreButton.getVisibility());
            rows(main, 10);
        }
    }

    @Test
    public void searchReplacesTheListAndClearingRestoresIt() {
        for (String mobile : new String[]{"9876500001", "9876500002"}) {
            MainActivity main = open(mobile, "Farmer List");
            rows(main, 10);
            main.findViewById(R.id.rlRightCorner).performClick();
            EditText search = main.findViewById(R.id.edtItemName);
            assertEquals(View.VISIBLE, search.getVisibility());
            // The query is lower case with spaces around it, yet two farmers are expected, so the
            // search must trim and ignore case.
            search.setText(" patel ");
            search.onEditorAction(EditorInfo.IME_ACTION_DONE);
            rows(main, 2);
            // Each row shows its code, then its name.
            assertEquals("[5, Hitesh Patel, 16, Ishwar Patel]", TestSupport.texts(list(main)).toString());
            // Clearing reloads the first page. Load more returns because more than ten farmers
            // remain.
            main.findViewById(R.id.rlClear).performClick();
            rows(main, 10);
            assertEquals(View.VISIBLE, loadMore(main).getVisibility());
        }
    }

    /** Taps the first farmer of the list and opens the detail screen it starts. */
    private static FarmerDetailActivity firstFarmer(MainActivity main) {
        rows(main, 10);
        // Adapter position 1 is the first farmer, because 0 is the header.
        TestSupport.row(list(main), 1).performClick();
        // The row click only requests the activity; the test builds it from the captured intent.
        return Robolectric.buildActivity(FarmerDetailActivity.class, TestSupport.next(main)).setup().get();
    }

    @Test
    public void rowOpensTheFarmersDetails() {
        FarmerDetailActivity detail = firstFarmer(open("9876500001", "Farmer List"));
        // The detail screen's texts in order: labels paired with values, ending with the Register
        // Location button.
        assertEquals("[Back, Farmer Details, Code, 1, Name, Ashok Chauhan, Mobile No, 9523938499, Bank, Bank of Baroda,"
                + " Bank Account No, 205380810795, Count, 24, Row Number, 1, Register Location]", TestSupport.texts(detail.getWindow().getDecorView()).toString());
        detail.findViewById(R.id.btn_back).performClick();
        assertTrue(detail.isFinishing());
    }

    /** Saves on the map screen the detail screen opened, answering yes; gives the confirm dialog's message. */
    private static String saveLocation(FarmerDetailActivity detail, Location expected) {
        // Built from the intent the detail screen started, so the caller must have tapped Register
        // Location first.
        Act_RegisterLocation screen = Robolectric.buildActivity(Act_RegisterLocation.class, TestSupport.next(detail)).setup().get();
        if (expected != null) {
            // map[0] is read on the next lines, so the map callback must already have run when
            // getMapAsync returns.
            GoogleMap[] map = new GoogleMap[1];
            ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
            // The circle carries the latitude and the marker the longitude; both must match
            // exactly.
            assertEquals(expected.getLatitude(), map[0].getCircles().get(0).getCenter().latitude, 0);
            assertEquals(expected.getLongitude(), map[0].getMarkers().get(0).getPosition().longitude, 0);
        }
        shadowOf(screen).clickMenuItem(R.id.action_save);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(confirm).getMessage().toString();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With no location the screen is not expected to finish, so the wait ends at once.
        TestSupport.waitFor(() -> expected == null || screen.isFinishing());
        return message;
    }

    @Test
    public void registerLocationSendsTheLastKnownLocation() {
        FarmerDetailActivity detail = firstFarmer(open("9876500001", "Farmer List"));
        LocationManager manager = (LocationManager) detail.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.75);
        here.setLongitude(72.68);
        // The shadow returns this as the last GPS fix, the only provider the test sets.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        detail.findViewById(R.id.lbl_location).performClick();
        // The first tap only asks for permission; nothing is saved yet.
        assertArrayEquals(LOCATION, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
        shadowOf(detail.getApplication()).grantPermissions(LOCATION);
        // The test delivers the permission result itself, with request code 101 and both
        // permissions granted.
        detail.onRequestPermissionsResult(101, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // First save: no location is stored yet, so the confirm asks to register one.
        assertEquals("Do you want to register this location for the farmer?", saveLocation(detail, here));
        assertEquals("Location updated successfully.", TestSupport.toast());
        // The server now holds the same latitude and longitude for the farmer.
        assertArrayEquals(new double[]{22.75, 72.68}, StandInServers.location(5001), 0);
        // Moving the latitude by 0.01 and tapping again turns the question into an update.
        here.setLatitude(22.76);
        detail.findViewById(R.id.lbl_location).performClick();
        assertEquals("The location is already registered. Do you want to update it?", saveLocation(detail, here));
        assertArrayEquals(new double[]{22.76, 72.68}, StandInServers.location(5001), 0);

        // With the last fix cleared, the screen reports that no location was found.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        detail.findViewById(R.id.lbl_location).performClick();
        saveLocation(detail, null);
        assertEquals("Location not found. Please try again.", TestSupport.toast());
    }

    /** Fills the days filter dialog and taps Go. */
    private static void filter(String days, int operator) {
        // Uses whatever dialog is shown now, so the days filter must be open. Operator is a
        // spinner position: 1 means at least and 2 means below.
        Dialog dialog = TestSupport.dialog();
        ((EditText) dialog.findViewById(R.id.edtAmount)).setText(days);
        ((Spinner) dialog.findViewById(R.id.spOperator)).setSelection(operator);
        dialog.findViewById(R.id.rlDialogGo).performClick();
    }

    @Test
    public void farmersNotSubmittingByTheDaysFilter() {
        for (String mobile : new String[]{"9876500001", "9876500002"}) {
            MainActivity main = open(mobile, "Farmers Not Pouring Milk");
            TestSupport.waitFor(() -> TestSupport.dialog() != null);
            // Empty days and zero days are both refused: the dialog stays open and a toast asks
            // for the days.
            filter("", 0);
            filter("0", 0);
            assertNotNull(TestSupport.dialog());
            assertEquals("Please enter the number of days.", TestSupport.toast());
            filter("4", 1); // >= 4 days
            rows(main, 3);
            // Longest gap first. From 06-May to 15-Jun is 25 + 15 = 40 days, 03-Jun gives 12 and
            // 10-Jun gives 5, all at least 4.
            assertEquals("[18, Manjula Chauhan, 06-May-2024, 40, 10, Manjula Rabari, 03-Jun-2024, 12, 4, Hansaben Chaudhary, 10-Jun-2024, 5]",
                    TestSupport.texts(list(main)).toString());

            // The right-corner button reopens the days filter.
            main.findViewById(R.id.rlRightCorner).performClick();
            filter("10", 2); // < 10 days
            // 22 farmers have gaps under ten days; they arrive in pages of 10, 20 and 22.
            pages(main, 10, 20, 22);

            TestSupport.pickSociety(main, 2); // 1002
            rows(main, 10);
            // Scrolls to the first farmer row and waits for its four fields. From 12-Jun to 15-Jun
            // is 3 days.
            list(main).scrollToPosition(1);
            TestSupport.waitFor(() -> TestSupport.texts(list(main)).subList(0, 4).equals(List.of("3", "Jignesh Zala", "12-Jun-2024", "3")));
        }
    }
}
