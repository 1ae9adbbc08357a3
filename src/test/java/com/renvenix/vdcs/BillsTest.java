/*
 * Drives the milk bill and Paripatra screens through a logged-in MainActivity. Helpers open a
 * drawer list, read row texts, narrow the list with the date filter and start a row's detail
 * screen. Every list count the tests check is the number of data rows plus two, with the header at
 * position 0. The last test follows the PDF button through the permission request to the viewer
 * intent, then checks the message shown when a row has no file.
 */
package com.renvenix.vdcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.MilkBillListFragment;
import app.dashboard.ParipatraFragment;
import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.activity.MilkBillDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
    }

    /** Taps the drawer row of the menu text and waits for the first page of its list. */
    private static RecyclerView open(MainActivity main, String title) {
        TestSupport.tapMenu(main, title);
        RecyclerView list = main.currentFragment.getView().findViewById(R.id.recycler_view);
        // More than two items means at least one data row has arrived beside the two fixed items.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 2);
        return list;
    }

    /** The texts of list row `position` (0 is the header). */
    private static List<String> row(RecyclerView list, int position) {
        return TestSupport.texts(TestSupport.row(list, position));
    }

    /** Picks the row's date in the filter dialog that the corner icon opens, taps Go: the list holds that row alone. */
    private static void filter(MainActivity main, RecyclerView list, List<String> row) {
        main.findViewById(R.id.rlRightCorner).performClick();
        Dialog filter = TestSupport.dialog();
        filter.findViewById(R.id.tvFromDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date text splits on '-' into day, month name and year; for "Mar" MONTHS.indexOf
        // gives 2, the zero-based month updateDate takes, and an unknown name would give -1.
        String[] d = row.get(0).split("-");
        picker.updateDate(Integer.parseInt(d[2]), MONTHS.indexOf(d[1]), Integer.parseInt(d[0]));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Go is tapped only once the picker is closed, so the chosen date has reached the filter
        // dialog.
        TestSupport.waitFor(() -> !picker.isShowing());
        filter.findViewById(R.id.rlDialogGo).performClick();
        // One matching row plus the two fixed items.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 + 2);
        assertEquals(row, row(list, 1));
    }

    /** Opens list row `position` and the detail screen it starts, once its text has arrived. */
    private static MilkBillDetailActivity detail(MainActivity main, RecyclerView list, int position) {
        TestSupport.row(list, position).findViewById(R.id.rlFarmerItem).performClick();
        // Robolectric does not start the new activity by itself, so the test builds it from the
        // intent TestSupport.next takes from MainActivity.
        MilkBillDetailActivity detail = Robolectric.buildActivity(MilkBillDetailActivity.class, TestSupport.next(main)).setup().get();
        TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.tvName)).length() > 0);
        return detail;
    }

    @Test
    public void milkBillsPageByTenAndFilterByDate() {
        // Each test logs in afresh as the same user.
        MainActivity main = TestSupport.login("9876500001");
        RecyclerView list = open(main, "Milk Bill");
        // A full first page of ten rows plus the two fixed items.
        assertEquals(10 + 2, list.getAdapter().getItemCount());
        List<String> second = row(list, 2);
        assertTrue(second.get(1).startsWith("Milk bill "));
        // a tap without a connection, then one with it
        assertEquals(main.getString(R.string.error_internet), TestSupport.tapOffline(MilkBillListFragment.loadMoreButton));
        MilkBillListFragment.loadMoreButton.performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 12);
        // After the second page arrives, the button is expected to be hidden.
        assertEquals(View.GONE, MilkBillListFragment.loadMoreButton.getVisibility());

        filter(main, list, second);
    }

    @Test
    public void paripatraListsTheUnionsCircularsByDate() {
        MainActivity main = TestSupport.login("9876500001");
        RecyclerView list = open(main, "Paripatra");
        // Five rows fit in one page, so the load-more button stays hidden.
        assertEquals(5 + 2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, ParipatraFragment.loadMoreButton.getVisibility());
        List<String> third = row(list, 3);
        assertEquals("Annual general meeting", third.get(1));

        filter(main, list, third);
    }

    @Test
    public void aRowOpensItsDetailUnderTheHeaderOfItsType() {
        MainActivity main = TestSupport.login("9876500001");
        MilkBillDetailActivity detail = detail(main, open(main, "Paripatra"), 2);
        List<String> shown = TestSupport.texts(detail.getWindow().getDecorView());
        assertTrue(shown.contains("Paripatra Details"));
        assertTrue(shown.contains("Revised fat rate from next cycle"));
        assertTrue(shown.contains("The rate for buffalo milk goes up by Rs 5 a kg fat from the next bill cycle."));
    }

    @Test
    public void generatePdfOpensTheBillOrSaysTheFileIsMissing() throws Exception {
        MainActivity main = TestSupport.login("9876500001");
        // Position 1 is the first data row.
        MilkBillDetailActivity bill = detail(main, open(main, "Milk Bill"), 1);
        assertTrue(TestSupport.texts(bill.getWindow().getDecorView()).contains("Milk Bill Details"));
        bill.findViewById(R.id.lblGeneratePDF).performClick();
        String[] asked = shadowOf(bill).getLastRequestedPermission().requestedPermissions;
        assertTrue(List.of(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Drains whatever the bill screen has started so far, so the later peek finds only what
        // follows the grant.
        shadowOf(bill).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The result is delivered by hand with request code 101 and two granted entries; the
        // shadow grant above keeps later permission checks in line with it.
        bill.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The saved zip is unzipped a second after it is written.
        TestSupport.waitFor(() -> {
            // Each poll moves the clock by 1000 before looking for a started activity, so the
            // delayed unzip gets to run.
            TestSupport.advance(1000);
            return shadowOf(bill).peekNextStartedActivity() != null;
        });
        Intent view = shadowOf(bill).getNextStartedActivity();
        String[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "MilkBill").list();
        // The name of the first listed file must match milkbill_ followed by digits and .zip.
        assertTrue(saved[0].matches("milkbill_\\d+\\.zip"));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.renvenix.vdcs.provider", view.getData().getAuthority());
        // The last segment of the viewer URI names the unzipped PDF directly under the app's files
        // directory.
        byte[] pdf = Files.readAllBytes(new File(bill.getFilesDir(), view.getData().getLastPathSegment()).toPath());
        // ISO-8859-1 maps each byte to one char, so the first four bytes compare as the PDF
        // signature.
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));

        bill.finish();
        // Row 3 of the Paripatra list is the case expected to have no file.
        MilkBillDetailActivity circular = detail(main, open(main, "Paripatra"), 3);
        circular.findViewById(R.id.lblGeneratePDF).performClick();
        assertEquals("File not available.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Order matters: indexOf must give January 0 through December 11.
     */
    private static final List<String> MONTHS = List.of("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");
}
