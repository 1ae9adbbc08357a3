package com.renvenix.vdcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.GlobalContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServers;

/**
 * Live Milk Collection, run for a type-2 user (LiveMilkTypeTwoTest) and a primary user
 * (LiveMilkPrimaryTest), whose request and reply fields differ.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h2400dp")
public abstract class LiveMilkTest {

    /**
     * 19:00 of a day whose evening at society 421 has, by the data's rule, 14 collections by then
     * (samples 22-35; 28, of member 8, edited at 18:46), 4 more by 19:40 (37 with a fat below the
     * minimum), and 34 edited at 19:10 (qty 4.90 to 5.40).
     */
    private static final LocalDateTime EVENING = LocalDateTime.of(2025, 9, 13, 19, 0);

    /**
     * The login number the subclass passes; it sets which kind of user the requests and replies
     * are checked for.
     */
    private final String mobile;
    /**
     * Set afresh by open, show or the test itself, because JUnit builds a new instance for every
     * test method.
     */
    private MainActivity main;
    private RecyclerView list;
    /** The methods of the Volley requests the screen sent, in order. */
    private final List<String> volley = new CopyOnWriteArrayList<>();

    LiveMilkTest(String mobile) {
        this.mobile = mobile;
    }

    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
    }

    /** Logs in at EVENING and opens Live Milk Collection from the drawer: the filter shows. */
    private void open() {
        // The servers' clock is set before login, so the day's collections and the stored date
        // already match EVENING.
        StandInServers.setTime(EVENING);
        main = TestSupport.login(mobile);
        show();
    }

    private void show() {
        // Listens on the app's shared request queue, so requests sent before show runs are never
        // recorded.
        GlobalContext.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                // The greedy pattern strips everything up to the last slash, for example
                // ".../RemoveSession" becomes "RemoveSession".
                volley.add(request.getUrl().replaceAll(".*/", ""));
            }
        });
        TestSupport.tapMenu(main, "Live Milk Collection");
        list = main.findViewById(R.id.recycler_view);
    }

    /** Go on the filter dialog, and the first page. */
    private void go() {
        TestSupport.dialog().findViewById(R.id.rlDialogGo).performClick();
        // More than 2 items means at least one data row has arrived beyond the two extra items.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 2);
    }

    private View row(int i) {
        // Adds 1 to skip the item ahead of the rows; a position that is not bound gives a null
        // holder, and reading it then fails.
        return list.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    /** Sample, milk type, member, qty, fat, amount, time, user of each row. */
    private List<List<String>> rows() {
        List<List<String>> rows = new ArrayList<>();
        // Stops 2 short of the item count so the two extra items are never read as rows.
        for (int i = 0; i < list.getAdapter().getItemCount() - 2; i++) {
            rows.add(TestSupport.texts(row(i)));
        }
        return rows;
    }

    private List<String> samples() {
        List<String> samples = new ArrayList<>();
        for (List<String> row : rows()) {
            samples.add(row.get(0));
        }
        return samples;
    }

    private void assertNewestFirst(List<String> samples) {
        for (int i = 1; i < samples.size(); i++) {
            // Requires strictly falling sample numbers, so a repeated sample also fails; a
            // non-numeric sample throws NumberFormatException, and the message shows the whole
            // list.
            assertTrue(samples.toString(), Integer.parseInt(samples.get(i - 1)) > Integer.parseInt(samples.get(i)));
        }
    }

    private int color(View view) {
        // Works only for a plain ColorDrawable background; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private long sent(String method) {
        // Counts exact matches of the recorded last URL segment, so repeated requests add up.
        return volley.stream().filter(method::equals).count();
    }

    @Test
    public void filterThenFirstPageAndTheCornerIconReopensTheFilter() {
        open();
        Spinner shifts = TestSupport.dialog().findViewById(R.id.spShift);
        // Three shift choices with "All" first, while the dialog opens showing Evening, as the
        // next check reads.
        assertEquals(3, shifts.getCount());
        assertEquals("All", ((TextView) shifts.getAdapter().getView(0, null, shifts)).getText().toString());
        assertEquals(Arrays.asList("Filter", "X", "Evening", "Go"), TestSupport.texts(TestSupport.dialog().getWindow().getDecorView()));
        go();

        // Opening the screen queues RemoveSession before any list request.
        assertEquals("RemoveSession", volley.get(0));
        assertEquals("Live Milk Collection - Evening", TestSupport.text(main, R.id.tvMenuHeader));
        List<List<String>> rows = rows();
        // The first page holds 10 of the 14 evening collections, newest first, headed by sample 35
        // of member 16.
        assertEquals(10, rows.size());
        assertEquals(Arrays.asList("35", "Cow", "16"), rows.get(0).subList(0, 3));
        assertNewestFirst(samples());
        for (List<String> row : rows) {
            // Each row has 8 texts: a quantity with two decimals at index 3 and an hh:mm time at
            // index 6.
            assertTrue(row.toString(), row.size() == 8 && row.get(3).matches("\\d+\\.\\d\\d") && row.get(6).matches("\\d\\d:\\d\\d"));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnLoad).getVisibility());

        // The corner icon must bring the filter dialog back; the screen dump is the failure
        // message.
        main.findViewById(R.id.rlRightCorner).performClick();
        assertTrue(TestSupport.screen(main), TestSupport.dialog() != null);
    }

    @Test
    public void loadMoreAddsTheNextPageAndHidesAfterAShortOne() {
        open();
        go();
        // a tap without a connection, then one with it
        assertEquals(main.getString(R.string.error_internet), TestSupport.tapOffline(main.findViewById(R.id.btnLoad)));
        main.findViewById(R.id.btnLoad).performClick();
        // More than 12 items means the second page has been added to the 10 rows and 2 extra
        // items.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 12);

        List<String> samples = samples();
        // 14 collections by 19:00 give pages of 10 and 4, ending at sample 22; a page shorter than
        // 10 hides Load more.
        assertEquals(14, samples.size());
        assertEquals("22", samples.get(13));
        assertNewestFirst(samples);
        assertEquals(View.GONE, main.findViewById(R.id.btnLoad).getVisibility());
    }

    @Test
    public void everyTenSecondsNewCollectionsComeOnTopAndEditsReplaceTheirRow() {
        open();
        go();
        List<List<String>> before = rows();
        // Moves the servers to 19:40, when samples 36 to 39 exist and sample 34 carries its 19:10
        // edit.
        StandInServers.setTime(EVENING.plusMinutes(40));
        // Nine seconds in, no poll has landed yet, so the count stays at 10 rows plus 2.
        TestSupport.advance(9000);
        assertEquals(12, list.getAdapter().getItemCount());
        // The tenth second fires the poll, and its reply grows the list.
        TestSupport.advance(1000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 12);

        List<List<String>> after = rows();
        // Samples 36 to 39 go on top; 35 and 34 shift down by four places.
        assertEquals(Arrays.asList("39", "38", "37", "36", "35", "34"), samples().subList(0, 6));
        // Sample 34's quantity is replaced in place, from 4.90 before to 5.40 now, without adding
        // a second row for it.
        assertEquals(Arrays.asList("34", "Cow", "15", "5.40"), after.get(5).subList(0, 4));
        assertEquals("4.90", before.get(1).get(3));
        // Rows from sample 33 down are the same as before, only four places lower.
        assertEquals(before.subList(2, 10), after.subList(6, 14));
        // Row 2 is now sample 37, whose fat is below the minimum, so its row takes the critical
        // colour.
        assertEquals(main.getColor(R.color.realTimeCriticalColor), color(row(2).findViewById(R.id.row)));
        // Positions 2, 4, 5 and 6 hold samples 37, 35, 34 and 33 after the shift.
        for (int i : new int[]{2, 4, 5, 6}) {
            assertEquals("row " + i, View.VISIBLE, row(i).findViewById(R.id.item_imgSymbol).getVisibility());
        }
        // the polls' credentials stay out of the device log
        String token = AppPreferences.getStringValue("Token");
        // A non-empty token keeps the log check below from passing on an empty match.
        assertFalse(token.isEmpty());
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            String msg = String.valueOf(log.msg);
            // The MIME decoder tolerates line breaks inside the Base64 text that follows "Bearer
            // "; a log line that does not start that way is never decoded.
            assertFalse(msg, msg.startsWith("Bearer ") && new String(Base64.getMimeDecoder().decode(msg.substring(7))).contains(token));
        }
    }

    @Test
    public void aPageLoadWhileARealTimeFetchIsOnItsWayKeepsThePollsGoing() {
        open();
        go();
        // One poll interval passes, so exactly one real-time request has been queued.
        TestSupport.advance(10000);
        assertEquals(1, sent("GetRealTimeMilkCollection"));
        // Load more drops the fetch still on its way, under the same tag
        main.findViewById(R.id.btnLoad).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 12);
        // Another full interval after the page load must queue a second poll, which proves polling
        // restarted.
        TestSupport.advance(10000);
        assertEquals(2, sent("GetRealTimeMilkCollection"));
    }

    @Test
    public void theFilterOpensWhenNoServerDateIsStored() {
        StandInServers.setTime(EVENING);
        main = TestSupport.login(mobile);
        // as when the Dashboard's reply never came
        AppPreferences.putStringValue("date", "");
        show();
        // Finds the dialog that holds the Go button, which is the filter dialog.
        Dialog filter = TestSupport.dialogWith(R.id.rlDialogGo);
        assertTrue(TestSupport.screen(main), filter != null);
        // With no stored date the dialog still shows one: two digits, a capitalised three-letter
        // month and a four-digit year, joined by dashes.
        assertTrue(((TextView) filter.findViewById(R.id.tvDialogDate)).getText().toString().matches("\\d\\d-[A-Z][a-z]{2}-\\d{4}"));
    }

    @Test
    public void rowTapsShowTheStatusAndMemberAndTheMembersGraph() {
        open();
        go();
        // Row 7 is sample 28, counting down from 35 at row 0, the collection of member 8 edited at
        // 18:46.
        View edited = row(7);
        List<String> texts = TestSupport.texts(edited);
        assertEquals(Arrays.asList("28", "Buffalo", "8", "2.90", "6.9"), texts.subList(0, 5));
        edited.findViewById(R.id.item_imgSymbol).performClick();
        // The symbol's toast reports the edit time and the fat's old and new value.
        assertEquals("Edited at 18:46: fat 6.7 to 6.9", TestSupport.toast());
        edited.findViewById(R.id.tvItem_Member).performClick();
        assertEquals("Manubhai Rathod", TestSupport.toast());

        edited.findViewById(R.id.item_imgSymbolGraph).performClick();
        LineChart chart = TestSupport.dialog().findViewById(R.id.lineChart);
        TestSupport.waitFor(() -> chart.getData() != null);
        assertEquals(Arrays.asList("8", "- Manubhai Rathod", "Buffalo"),
                TestSupport.texts(TestSupport.dialog().getWindow().getDecorView()).subList(0, 3));
        // Six daily labels ending on the day of EVENING.
        assertEquals(Arrays.asList("08-Sep", "09-Sep", "10-Sep", "11-Sep", "12-Sep", "13-Sep"), chart.getData().getXVals());
        List<String> lines = new ArrayList<>();
        for (LineDataSet line : chart.getData().getDataSets()) {
            lines.add(line.getLabel());
            assertEquals(6, line.getEntryCount());
        }
        // Three lines in order: quantity, SNF and fat, with one point per day each.
        assertEquals(Arrays.asList("Qty", "Snf", "Fat"), lines);
        List<Float> qty = new ArrayList<>();
        for (Entry e : chart.getData().getDataSetByIndex(0).getYVals()) {
            qty.add(e.getVal());
        }
        // The last quantity, 2.9, matches sample 28's row; days with 0 sit between the others.
        assertEquals(Arrays.asList(0f, 2.3f, 2.2f, 0f, 2.5f, 2.9f), qty);
        // Line index 2 is fat; its last point, 6.9, is the edited fat of sample 28.
        assertEquals(6.9f, chart.getData().getDataSetByIndex(2).getEntryForIndex(5).getVal(), 0.001);
    }

    @Test
    public void societyChangeReloadsTheListAndLeavingEndsTheSession() {
        StandInServers.setTime(EVENING);
        // The login's own activity is finished so that only the controller's activity stays on
        // screen.
        TestSupport.login(mobile).finish();
        // the home screen again, under a controller that can leave it for the society picker
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // its Dashboard's loads answer before Live Milk opens over it, as login waits for them
        TestSupport.waitFor(() -> TestSupport.dialog() == null);
        show();
        go();
        // Choosing the society at index 2 stores 1002 and reloads the list, which then shows
        // samples 18 to 12.
        TestSupport.pickSociety(controller, 2);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 2);

        assertEquals("1002", AppPreferences.getStringValue("society_id"));
        assertEquals(Arrays.asList("18", "17", "16", "15", "14", "13", "12"), samples());

        // Cleared so that only requests queued after leaving the screen are counted.
        volley.clear();
        TestSupport.tapMenu(main, "Dashboard");
        TestSupport.waitFor(() -> volley.contains("RemoveSession"));
        // the Dashboard's loads answer in this test, not in the next one
        TestSupport.waitFor(() -> TestSupport.dialog() == null);
        // Twenty seconds cover two poll intervals; RemoveSession alone must be queued, so no poll
        // ran after the user left.
        TestSupport.advance(20000);
        assertEquals(Arrays.asList("RemoveSession"), volley);
    }
}
