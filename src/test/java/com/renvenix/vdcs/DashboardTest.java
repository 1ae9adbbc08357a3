/*
 * Drives the Dashboard through the drawer for both mobiles in USERS and checks what it draws
 * against the data StandInServers serves at a fixed server time. Each test sets the server clock,
 * logs in and opens a new Dashboard with dashboard(), then reads the eight count fields, the pie
 * and the bar chart. reload() detects a redraw only by a new BarData object, so every chart change
 * must replace the data rather than edit it. The dates the app stores and the chart's last day
 * come from the server clock, so the device clock plays no part.
 */
package com.renvenix.vdcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.renvenix.vdcs.activity.Act_Select_language;
import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.AssetUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServers;

/**
 * The Dashboard, opened from the drawer, for a type-2 user (object replies) and a primary user
 * (array replies): both must show the same day of society 1001 at the same server time.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The second mobile is the primary user, as in HomeTest; assertion messages carry the mobile,
     * so a failure shows which login broke.
     */
    private static final String[] USERS = {"9876500001", "9876500002"};

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once for the whole class, so each test sets the server time it needs before logging
        // in.
        TestSupport.startServers();
    }

    @Test
    public void showsTodaysMilkEditsFarmersAndKeepsTheServerDate() {
        // After both shifts and their edits: every collection of the day is in.
        StandInServers.setTime(LocalDateTime.of(2024, 3, 10, 22, 30));
        for (String mobile : USERS) {
            View dashboard = dashboard(TestSupport.login(mobile));
            // edits, cow, buffalo of the morning, then of the evening; farmers pouring today: 7 of 8
            assertEquals(mobile, Arrays.asList("0", "57.00", "48.30", "1", "51.60", "37.40", "P:88", "N:13"), counts(dashboard));
            PieChart pie = dashboard.findViewById(R.id.piChart);
            assertEquals(Arrays.asList("P", "N"), pie.getData().getXVals());
            // The first slice is 7 pouring farmers of 8: 7 / 8 × 100 = 87.5. The labels round 87.5
            // up to 88 and 12.5 up to 13, which gives P:88 and N:13.
            assertEquals(87.5f, pie.getData().getDataSet().getEntryForIndex(0).getVal(), 0.01f);
            // The app stores the server's date, its hour (22:30 stores 22) and the first day
            // 01-Apr-2023, which matches the April start of the monthly chart.
            assertEquals("10-Mar-2024", AppPreferences.getStringValue("date"));
            assertEquals(22, AppPreferences.getIntValue("time", -1));
            assertEquals("01-Apr-2023", AppPreferences.getStringValue("mindate"));
            // The cache stamp starts with the server's date and hour, so any minutes may follow
            // the prefix.
            assertTrue(AssetUtils.cachedData, AssetUtils.cachedData.startsWith("10-Mar-2024 22:"));
        }
    }

    @Test
    public void trendChartShowsDailyOrMonthlyQuantityOrAmountFromThePopups() {
        StandInServers.setTime(LocalDateTime.of(2024, 3, 10, 22, 30));
        for (String mobile : USERS) {
            View dashboard = dashboard(TestSupport.login(mobile));
            BarData daily = chart(dashboard).getData();
            // the 25 days up to the server's today, through 29 February of the leap year
            assertEquals("[15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10]",
                    daily.getXVals().toString());
            // The Y-axis label is stacked one letter per line: Q-t-y for quantity here, and
            // A-m-o-u-n-t after the Amount choice.
            assertEquals("Q\nt\ny\n", text(dashboard, R.id.tvDB_YLabel));
            // Today's bars are the day's litres of the counts above, without the fraction.
            assertEquals(Arrays.asList("Buffalo", "Cow"), legends(daily));
            // Data set 0 is Buffalo and 1 is Cow. Buffalo is 48.30 + 37.40 = 85.70 and cow is
            // 57.00 + 51.60 = 108.60, each cut to a whole number.
            assertEquals(85f, daily.getDataSetByIndex(0).getEntryForIndex(24).getVal(), 0f);
            assertEquals(108f, daily.getDataSetByIndex(1).getEntryForIndex(24).getVal(), 0f);

            // The bottom filter picks the period. Choosing Monthly must also hide the popup
            // container, before the new data arrives.
            dashboard.findViewById(R.id.filterBottom).performClick();
            assertEquals(View.VISIBLE, dashboard.findViewById(R.id.popupBottom).getVisibility());
            dashboard.findViewById(R.id.tvpupMonthly).performClick();
            assertEquals(View.GONE, dashboard.findViewById(R.id.popupContainer).getVisibility());
            // Waits for a BarData other than daily, so the wait never ends if the app redraws into
            // the same object.
            BarData monthly = reload(dashboard, daily);
            // The months run April to March, so March, the server's month, is index 11.
            assertEquals("[Apr, May, Jun, Jul, Aug, Sep, Oct, Nov, Dec, Jan, Feb, Mar]", monthly.getXVals().toString());
            assertEquals(1069f, monthly.getDataSetByIndex(1).getEntryForIndex(11).getVal(), 0f);

            // The top filter switches between quantity and amount while the months stay the same.
            dashboard.findViewById(R.id.filterTop).performClick();
            dashboard.findViewById(R.id.tvpupAmount).performClick();
            BarData amount = reload(dashboard, monthly);
            assertEquals(monthly.getXVals(), amount.getXVals());
            assertEquals("A\nm\no\nu\nn\nt\n", text(dashboard, R.id.tvDB_YLabel));
            assertEquals(Arrays.asList("Buffalo", "Cow"), legends(amount));
            assertEquals(39493f, amount.getDataSetByIndex(1).getEntryForIndex(11).getVal(), 0f);
        }
    }

    @Test
    public void changingTheSocietyReloadsTheDashboardForIt() {
        StandInServers.setTime(LocalDateTime.of(2024, 3, 10, 22, 30));
        for (String mobile : USERS) {
            MainActivity main = TestSupport.login(mobile);
            View dashboard = dashboard(main);
            BarData before = chart(dashboard).getData();
            // Position 2 in the picker is its second society, because the list opens with a header
            // row.
            TestSupport.pickSociety(main, 2);
            // The Dashboard reloads in place: the same view gets new data, so the old BarData
            // marks the moment of change.
            BarData after = reload(dashboard, before);

            assertEquals("433-Boriavi Dudh Utpadak Sahakari Mandli", text(dashboard, R.id.tvSociety));
            assertEquals(mobile, Arrays.asList("0", "48.80", "18.10", "0", "36.90", "15.80", "P:86", "N:14"), counts(dashboard));
            // Cow today at the second society is 48.80 + 36.90 = 85.70, shown as 85.
            assertEquals(85f, after.getDataSetByIndex(1).getEntryForIndex(24).getVal(), 0f);
        }
    }

    @Test
    public void anEndedSessionOpensTheLanguageScreenInAClearedTask() {
        for (String mobile : USERS) {
            MainActivity main = TestSupport.login(mobile);
            // a token the server no longer knows
            AppPreferences.putStringValue("Token", "ended");
            TestSupport.tapMenu(main, "Dashboard");
            Intent out = TestSupport.next(main);
            assertEquals(Act_Select_language.class.getName(), out.getComponent().getClassName());
            // Both flags must be set, so the mask keeps only those two bits and compares the
            // result with their sum.
            int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            assertEquals(mobile, task, out.getFlags() & task);
            // Besides starting the language screen, the main screen must close itself.
            assertTrue(main.isFinishing());
        }
    }

    /** Taps the drawer's Dashboard item and waits for the new Dashboard's chart. */
    private static View dashboard(MainActivity main) {
        // Remembers the fragment on show, so the wait can tell a new Dashboard from one already
        // open. Tapping Dashboard while it is open must still create a new fragment.
        Object shown = main.currentFragment;
        TestSupport.tapMenu(main, "Dashboard");
        // Checks in order: the fragment, then its view, then the chart's data. The view exists
        // only after the fragment is made, and the data only after the server replies.
        TestSupport.waitFor(() -> main.currentFragment != shown && main.currentFragment.getView() != null
                && chart(main.currentFragment.getView()).getData() != null);
        return main.currentFragment.getView();
    }

    private static BarChart chart(View dashboard) {
        // The bar chart is found under the id lineChart.
        return dashboard.findViewById(R.id.lineChart);
    }

    private static BarData reload(View dashboard, BarData old) {
        // Compares by identity: any BarData object other than old counts as reloaded.
        TestSupport.waitFor(() -> chart(dashboard).getData() != old);
        return chart(dashboard).getData();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the eight fields in the order the tests list them: the morning's edits, cow and
     * buffalo, then the evening's, then the two pie labels.
     */
    private static List<String> counts(View dashboard) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.tvEditsMorning, R.id.tvMC, R.id.tvMB, R.id.tvEditsEvening, R.id.tvEC, R.id.tvEB,
                R.id.tvDB_MaleText, R.id.tvDB_FemaleText}) {
            out.add(text(dashboard, id));
        }
        return out;
    }

    /**
     * Data set labels in chart order; the tests expect Buffalo first, then Cow.
     */
    private static List<String> legends(BarData data) {
        List<String> out = new ArrayList<>();
        for (BarDataSet set : data.getDataSets()) {
            out.add(set.getLabel());
        }
        return out;
    }
}
