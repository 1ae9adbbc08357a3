/*
 * Exercises the three date-range reports opened from the home screen's drawer. Each opens a filter
 * dialog, its dates are set through a DatePickerDialog, Go loads a first page into a RecyclerView
 * that wraps data rows between a header and a footer, and the footer's Load more button fetches
 * the next page. The servers' clock is fixed before every login, so the default dates and the rows
 * returned stay the same from run to run. Most tests then switch society through the bottom bar
 * and check that the report reloads for it. The helpers are meant to run in order: login, open or
 * report, pick, load, and then rows, row or loadMore.
 */
package com.renvenix.vdcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvenix.vdcs.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;

import standin.StandInServers;

/** Purchase summary, milk edit register and society slips: the date-range reports. */
// A tall screen lays out every row of a page and the footer.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReportsTest {

    // Drawer titles.
    private static final String PURCHASE_SUMMARY = "Purchase Summary", EDIT_REGISTER = "Milk Edit Register", SOCIETY_SLIP = "Society Slip";

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before the class, so the servers and the trust store are in place before the
        // app builds its TLS client.
        TestSupport.startServers();
    }

    /** Opens the drawer entry; its filter dialog shows. */
    private static Dialog open(MainActivity main, String entry) {
        // The drawer switches fragments after a delay, which tapMenu runs, so the filter dialog is
        // already showing when it is looked up.
        TestSupport.tapMenu(main, entry);
        return TestSupport.dialog();
    }

    /** Logs in on the server's 20-Jun-2024, late evening. */
    private static MainActivity login(String mobile) {
        // Set before login, so the app's very first requests already see this server time. The
        // hour is late enough that the evening shift of the server's date is in the reports, as
        // the last type-one summary row shows.
        StandInServers.setTime(LocalDateTime.of(2024, 6, 20, 23, 0));
        return TestSupport.login(mobile);
    }

    /** Picks a date (month 1-12) of 2024 in the picker the field opens; hands on the picker. */
    private static DatePickerDialog pick(Dialog filter, int field, int day, int month) {
        // The field opens the picker as a new dialog, so the latest shown dialog is that picker.
        // updateDate takes a zero-based month, hence month - 1: June, given as 6, becomes 5.
        filter.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the positive button's handler has closed the picker, so the filter's field
        // holds the new date before the caller taps Go.
        TestSupport.waitFor(() -> !picker.isShowing());
        // The closed picker is still returned, so callers can check its minimum and maximum dates.
        return picker;
    }

    /** Opens the report of the drawer entry from the day of June to the server's date: its list. */
    private static RecyclerView report(MainActivity main, String entry, int fromDay) {
        Dialog filter = open(main, entry);
        pick(filter, R.id.tvFromDate, fromDay, 6);
        load(filter.findViewById(R.id.rlDialogGo));
        return main.findViewById(R.id.recycler_view);
    }

    /** Taps Go (or another control that loads) and waits for the answer. */
    private static void load(View control) {
        control.performClick();
        // dialog() sees any dialog that is showing, so this waits both for the filter to close and
        // for the request's progress dialog to go away.
        TestSupport.waitFor(() -> TestSupport.dialog() == null);
    }

    /** The list's rows, without header and footer, once laid out (the screen is tall enough for all). */
    private static int rows(RecyclerView list) {
        TestSupport.advance(100);
        // Advancing the clock first lets the posted layout passes run. Subtracting 2 drops the
        // header at position 0 and the footer at the end, so data rows sit at positions 1 to n,
        // and row 14 is the last of 14.
        return list.getAdapter().getItemCount() - 2;
    }

    /** The texts of the row at the adapter position. */
    private static List<String> row(RecyclerView list, int position) {
        TestSupport.advance(100);
        // A row that is not laid out has no view holder, so positions past the screen would fail
        // here; the tall screen keeps every row of a page laid out.
        return TestSupport.texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The Load more button in the list's footer. */
    private static View loadMore(RecyclerView list) {
        TestSupport.advance(100);
        // findViewById searches only the list's attached children, so the button is found only
        // while the footer row is laid out.
        return list.findViewById(R.id.btnLoad);
    }

    /** Picks the society in the row of the society screen, as the bottom bar opens it. */
    private static void changeSociety(MainActivity main, int row) {
        TestSupport.pickSociety(main, row);
        // The society change reloads the report behind a progress dialog; once no dialog shows,
        // the list holds the new society's rows.
        TestSupport.waitFor(() -> TestSupport.dialog() == null);
    }

    @Test
    public void purchaseSummaryOfARangeByPagesForTypeTwo() throws Exception {
        MainActivity main = login("9876500001");
        Dialog filter = open(main, PURCHASE_SUMMARY);
        // The filter opens with its from date preset to the server's date that login fixed.
        assertEquals("20-Jun-2024", ((TextView) filter.findViewById(R.id.tvFromDate)).getText().toString());
        DatePickerDialog picker = pick(filter, R.id.tvFromDate, 14, 6);
        SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // Both bounds are compared in epoch milliseconds parsed with the same day-month-year
        // pattern the fields show; the upper bound is the server's date, so no later day can be
        // picked.
        assertEquals(f.parse("01-Apr-2024").getTime(), picker.getDatePicker().getMinDate());
        assertEquals(f.parse("20-Jun-2024").getTime(), picker.getDatePicker().getMaxDate());
        load(filter.findViewById(R.id.rlDialogGo));

        RecyclerView list = main.findViewById(R.id.recycler_view);
        // From day 14 to the server's date, the first page holds 10 rows; Load more brings the
        // total to 14, and with nothing left the footer hides its button.
        assertEquals(10, rows(list));
        List<String> first = row(list, 1);
        assertEquals(List.of("14-Jun-2024", "Morning", "Cow"), first.subList(0, 3));
        assertTrue(first.contains("Buffalo"));
        load(loadMore(list));
        assertEquals(14, rows(list));
        assertFalse(loadMore(list).isShown());

        // The right corner reopens the filter; it is closed without loading, so the list keeps its
        // rows.
        main.findViewById(R.id.rlRightCorner).performClick();
        assertTrue(TestSupport.dialog().findViewById(R.id.rlDialogGo).isShown());
        TestSupport.dialog().findViewById(R.id.rlClose).performClick();

        // Society 507 has buffalo milk only: the cow line is hidden.
        changeSociety(main, 3);
        // The reload after the society change starts again from a first page of 10 rows.
        assertEquals(10, rows(list));
        List<String> buffalo = row(list, 1);
        assertEquals(List.of("14-Jun-2024", "Morning", "Buffalo"), buffalo.subList(0, 3));
        assertFalse(buffalo.contains("Cow"));
    }

    @Test
    public void purchaseSummaryForTypeOne() {
        // Same range for the other account: again 10 rows on the first page, then 14 in all, the
        // last being the evening of the server's date.
        MainActivity main = login("9876500002");
        RecyclerView list = report(main, PURCHASE_SUMMARY, 14);
        assertEquals(10, rows(list));
        load(loadMore(list));
        assertEquals(14, rows(list));
        assertEquals(List.of("20-Jun-2024", "Evening", "Cow"), row(list, 14).subList(0, 3));
    }

    @Test
    public void aRangeOverThirtyDaysRequestsNothing() {
        MainActivity main = login("9876500001");
        Dialog filter = open(main, PURCHASE_SUMMARY);
        pick(filter, R.id.tvFromDate, 20, 5);
        pick(filter, R.id.tvToDate, 20, 6);
        // Remembers the newest dialog, which is the second picker, so the check below proves that
        // Go opened no progress dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.rlDialogGo).performClick();
        assertSame(picker, ShadowDialog.getLatestDialog());
        assertTrue(filter.isShowing());
        // The toast states the rule the dialog applies: a range whose days lie 31 apart is
        // refused.
        assertEquals("Select a range of at most 30 days, with the from date not after the to date.",
                TestSupport.toast());

        // One day later, the dates lie 30 days apart, which Go accepts and loads.
        pick(filter, R.id.tvFromDate, 21, 5);
        load(filter.findViewById(R.id.rlDialogGo));
        assertEquals(10, rows(main.findViewById(R.id.recycler_view)));
    }

    @Test
    public void editRegisterOfARangeByPagesForTypeTwo() {
        MainActivity main = login("9876500001");
        RecyclerView list = report(main, EDIT_REGISTER, 17);
        assertEquals(10, rows(list));
        // Each Diff figure is new minus old: 7.70 - 7.70 = 0.00, 3.9 - 3.8 = 0.10 and 279.51 -
        // 274.89 = 4.62.
        assertEquals(List.of("17-Jun-2024", "Evening", "3", "Cow", "Old", "7.70", "3.8", "274.89",
                "New", "7.70", "3.9", "279.51", "Diff", "0.00", "0.10", "4.62"), row(list, 1));
        // a tap without a connection, then one with it
        assertEquals(main.getString(R.string.error_internet), TestSupport.tapOffline(loadMore(list)));
        // With the connection back, one more load brings the total to 12 and hides the button, so
        // 12 is every edit in the range.
        load(loadMore(list));
        assertEquals(12, rows(list));
        assertFalse(loadMore(list).isShown());

        changeSociety(main, 2);
        // Row 2 of the society screen gives 8 edits, fewer than a page of 10.
        assertEquals(8, rows(list));
        assertEquals(List.of("17-Jun-2024", "Morning", "11", "Cow"), row(list, 1).subList(0, 4));
    }

    @Test
    public void editRegisterForTypeOne() {
        MainActivity main = login("9876500002");
        RecyclerView list = report(main, EDIT_REGISTER, 17);
        assertEquals(10, rows(list));
        assertEquals(List.of("17-Jun-2024", "Evening", "3", "Cow"), row(list, 1).subList(0, 4));
        load(loadMore(list));
        assertEquals(12, rows(list));
        assertFalse(loadMore(list).isShown());
    }

    @Test
    public void societySlipsBetweenShiftsForTypeTwo() {
        MainActivity main = login("9876500001");
        Dialog filter = open(main, SOCIETY_SLIP);
        // The same day from evening to morning: Go requests nothing and the dialog stays.
        ((Spinner) filter.findViewById(R.id.spFromShift)).setSelection(1);
        // The to shift is left at its default, so with both dates on the server's date the range
        // runs from evening back to morning of one day.
        Dialog latest = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.rlDialogGo).performClick();
        assertSame(latest, ShadowDialog.getLatestDialog());
        assertTrue(filter.isShowing());

        // A from date of day 18 makes the same shifts valid: the slips run from evening of the
        // 18th to morning of the 20th, as rows 1 and 8 show.
        pick(filter, R.id.tvFromDate, 18, 6);
        load(filter.findViewById(R.id.rlDialogGo));
        // Slips have their own list id rather than recycler_view.
        RecyclerView list = main.findViewById(R.id.rvSocietySlip);
        assertEquals(8, rows(list));
        assertEquals(List.of("18-Jun-2024", "Evening", "C", "Good", "52.22", "3.83", "8.56"), row(list, 1));
        assertEquals(List.of("20-Jun-2024", "Morning", "B"), row(list, 8).subList(0, 3));

        main.findViewById(R.id.rlRightCorner).performClick();
        // The reopened filter is looked up again instead of reusing the old reference.
        filter = TestSupport.dialog();
        // the picker opens on the date the field shows
        filter.findViewById(R.id.tvFromDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so 5 is June; day 18 is the date picked earlier, which
        // the field's text hands back to the picker.
        assertEquals(List.of(2024, 5, 18), List.of(picker.getDatePicker().getYear(), picker.getDatePicker().getMonth(), picker.getDatePicker().getDayOfMonth()));
        picker.dismiss();
        ((Spinner) filter.findViewById(R.id.spFromShift)).setSelection(0);
        ((Spinner) filter.findViewById(R.id.spToShift)).setSelection(1);
        // Morning to evening over the same days gives 12 slips: 10 on the first page and 2 after
        // Load more.
        load(filter.findViewById(R.id.rlDialogGo));
        assertEquals(10, rows(list));
        load(loadMore(list));
        assertEquals(12, rows(list));
        assertFalse(loadMore(list).isShown());

        // Society 507 has buffalo milk only.
        changeSociety(main, 3);
        // The range and shifts are kept across the change, so the buffalo-only society's slips
        // start with the morning of the 18th.
        assertEquals(6, rows(list));
        assertEquals(List.of("18-Jun-2024", "Morning", "B"), row(list, 1).subList(0, 3));
    }
}
