/*
 * Follows the service-call screens of the type-two user. The drawer opens a list of categories
 * with their pending counts; a category opens ServiceCallDetailActivity, whose ViewPager holds
 * three call lists; a row opens the call's detail, from which a call is approved or queried.
 * Robolectric only records started activities, so each step waits for the next intent and builds
 * the following screen from it. The servers keep what the tests change, so an approval made on the
 * detail screen shows in the tabs once they are restarted, and every answer arrives on other
 * threads and is drained through TestSupport.waitFor.
 */
package com.renvenix.vdcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.model.CallItem;
import app.servicecall.adapter.PendingCallAdapter;

import com.androidnetworking.internal.InternalNetworking;
import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.activity.QueryListActivity;
import com.renvenix.vdcs.activity.ServiceCallDetailActivity;
import com.renvenix.vdcs.activity.ServiceCallDetailMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Service calls of society 1001 (code 421) with the union's CRM, as the type-2 user follows them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ServiceCallsTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before the class, so the servers are trusted before the app's networking
        // client is built.
        TestSupport.startServers();
    }

    /** Logs in, opens ServiceCall from the drawer and waits for the categories. */
    private static RecyclerView categories() {
        MainActivity main = TestSupport.login("9876500001");
        TestSupport.tapMenu(main, "Service Call");
        RecyclerView list = main.findViewById(R.id.rvServiceCall);
        // The category rows come from a request, so the list stays empty until its answer is
        // handled on the main looper.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** Taps category `row` and opens its tabs, with every tab's first page shown. */
    private static ActivityController<ServiceCallDetailActivity> category(RecyclerView list, int row) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rlServiceCallItem).performClick();
        // The row's click only records the started intent; the tabs screen is built from that very
        // intent, so it gets the category's extras.
        Intent intent = TestSupport.next((Activity) list.getContext());
        ActivityController<ServiceCallDetailActivity> tabs = Robolectric.buildActivity(ServiceCallDetailActivity.class, intent).setup();
        // All three tabs must have a first page before tests read their adapters; for the first
        // category they hold 7, 12 and 15 calls, and 7 matches its pending count.
        TestSupport.waitFor(() -> tab(tabs.get(), 0).getChildCount() > 0 && tab(tabs.get(), 1).getChildCount() > 0 && tab(tabs.get(), 2).getChildCount() > 0);
        return tabs;
    }

    private static RecyclerView tab(ServiceCallDetailActivity tabs, int position) {
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so a
        // page's fragment is found by that tag once the pager has created it.
        View page = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
        return page.findViewById(R.id.rvAllServiceCall);
    }

    /** Taps the row of call `number` in tab `position` and opens its detail. */
    private static ServiceCallDetailMainActivity call(ServiceCallDetailActivity tabs, int position, String number) {
        RecyclerView list = tab(tabs, position);
        PendingCallAdapter calls = (PendingCallAdapter) list.getAdapter();
        // The number must be among the tab's loaded items, because the loop walks forward through
        // getItem until it matches.
        int row = 0;
        while (!calls.getItem(row).getCallNumber().equals(number)) {
            row++;
        }
        list.scrollToPosition(row);
        // Scrolling only requests a layout; waitFor(() -> true) idles the looper once, so the
        // row's view holder exists before it is tapped.
        TestSupport.waitFor(() -> true);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.llPendingCallMain).performClick();
        ServiceCallDetailMainActivity detail = Robolectric.buildActivity(ServiceCallDetailMainActivity.class, TestSupport.next(tabs)).setup().get();
        // The call number field fills only when the detail request has answered, so the detail is
        // complete once it has text.
        TestSupport.waitFor(() -> TestSupport.text(detail, R.id.tvCalNumber).length() > 0);
        return detail;
    }

    /** Confirms the dialog and waits for the answer's toast. */
    private static String confirm() {
        // The toasts are cleared first, so the wait can end only on the toast that answers this
        // confirmation.
        ShadowToast.reset();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        return TestSupport.toast();
    }

    /** Taps the society label, picks society `row` (1: the first) and returns to the screen; its label after. */
    private static String society(Activity screen, int row) {
        TestSupport.pickSociety(screen, row);
        // The label is read after the result has been handed back, so it shows the society just
        // picked.
        return TestSupport.text(screen, R.id.tvSociety);
    }

    @Test
    public void categoriesShowTheirPendingCounts() {
        // The texts alternate a category name with its pending count, in list order.
        assertEquals(List.of("Milko Tester", "7", "Weighing Scale", "3", "Data Processor", "3"), TestSupport.texts(categories()));
    }

    @Test
    public void tabsListCallsByStatusAndScrollLoadsTheNextPage() {
        ServiceCallDetailActivity tabs = category(categories(), 0).get();
        assertEquals("Milko Tester Call List", TestSupport.text(tabs, R.id.tvHeader));
        assertEquals(7, tab(tabs, 0).getAdapter().getItemCount());
        assertEquals(12, tab(tabs, 1).getAdapter().getItemCount());
        RecyclerView all = tab(tabs, 2);
        assertEquals(15, all.getAdapter().getItemCount());
        // Scrolling to the last of the 15 loaded calls makes the list fetch the next page, which
        // adds 4 for 19 in all; position 18 is then the last call.
        all.scrollToPosition(14);
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 19);
        CallItem last = ((PendingCallAdapter) all.getAdapter()).getItem(18);
        assertEquals("4211001", last.getCallNumber());
    }

    @Test
    public void detailShowsTheCallItsChargesAndTheButtons() {
        List<String> urls = new CopyOnWriteArrayList<>();
        // The interceptor is added to the networking library's shared client, so every request
        // made after this point records its URL; the list is copy-on-write because requests run on
        // other threads.
        InternalNetworking.sHttpClient = InternalNetworking.sHttpClient.newBuilder().addInterceptor(chain -> {
            urls.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build();
        ServiceCallDetailMainActivity detail = call(category(categories(), 0).get(), 1, "4211013");
        // the call's detail comes over TLS
        assertTrue(urls.toString(), urls.contains("https://crm.service.example/CRMAPI/GetCallDetail.aspx"));
        List<String> screen = TestSupport.texts(detail.getWindow().getDecorView());
        // Texts come in layout order: a label ends with a space and is followed by its value.
        assertEquals(List.of("Call Number ", "4211013", "Date "), screen.subList(2, 5));
        // Dates are checked only by shape (two-digit day, three-letter month, four-digit year),
        // since this class does not fix the servers' clock.
        assertTrue(TestSupport.text(detail, R.id.tvDate).matches("\\d\\d-[A-Z][a-z]{2}-\\d{4}"));
        assertTrue(TestSupport.text(detail, R.id.tvCallVisitDate).matches("\\d\\d-[A-Z][a-z]{2}-\\d{4}"));
        assertEquals(List.of("Call Status ", "Resolved / Awaiting Approval"), screen.subList(6, 8));
        // Each charge line has five texts; the total 2800.00 is 350.00 + 2450.00, and the Query
        // and Approve buttons follow.
        assertEquals(List.of("1", "VC", "Visit charge", "1.00", "350.00", "2", "MT01", "Ultrasonic sensor", "1.00", "2450.00",
                "Total ", "2800.00", "Query", "Approve"), screen.subList(16, 30));
    }

    @Test
    public void approvingACallAndItsSparesIsRecorded() {
        RecyclerView categories = categories();
        ActivityController<ServiceCallDetailActivity> tabs = category(categories, 0);
        RecyclerView all = tab(tabs.get(), 2);
        all.scrollToPosition(14);
        // The all tab is paged out to 19 calls before the stop, so the wait after the restart
        // shows whether the lists were built again from their first page.
        TestSupport.waitFor(() -> all.getAdapter().getItemCount() == 19);
        // Pausing and stopping the tabs mirrors Android while the detail is on top; restart and
        // resume below make the screen fetch its lists again.
        tabs.pause().stop();
        ServiceCallDetailMainActivity detail = call(tabs.get(), 1, "4211017");
        detail.findViewById(R.id.btnApproved).performClick();
        // confirm taps the dialog's positive button; the server's answer names the approved call.
        assertEquals("Call 4211017 approved", confirm());
        detail.findViewById(R.id.btn_back).performClick();
        tabs.restart().resume();
        // The Approved status appears in tab 1 only after the restarted screen has reloaded its
        // lists.
        TestSupport.waitFor(() -> TestSupport.texts(tab(tabs.get(), 1)).contains("Approved"));
        // the rebuilt tabs page again from their first page
        RecyclerView allAgain = tab(tabs.get(), 2);
        allAgain.scrollToPosition(14);
        TestSupport.waitFor(() -> allAgain.getAdapter().getItemCount() == 19);

        // Row 2 is the third category, Data Processor, and its tab 0 holds a call that is awaiting
        // spare approval.
        ActivityController<ServiceCallDetailActivity> spareTabs = category(categories, 2);
        spareTabs.pause().stop();
        ServiceCallDetailMainActivity spares = call(spareTabs.get(), 0, "4213002");
        assertEquals("Pending / Awaiting Spare Approval", TestSupport.text(spares, R.id.tvCallStatus));
        spares.findViewById(R.id.btnSpareApproved).performClick();
        assertEquals("Spares of call 4213002 approved", confirm());
        spares.findViewById(R.id.btn_back).performClick();
        spareTabs.restart().resume();
        // After approval, that call's row in tab 0 shows the new spare status.
        TestSupport.waitFor(() -> TestSupport.texts(tab(spareTabs.get(), 0)).contains("Spare Approved"));
    }

    @Test
    public void aQuerySubmittedOnACallIsListed() {
        ServiceCallDetailMainActivity detail = call(category(categories(), 0).get(), 1, "4211010");
        detail.findViewById(R.id.btnQuery).performClick();
        QueryListActivity queries = Robolectric.buildActivity(QueryListActivity.class, TestSupport.next(detail)).setup().get();
        // The query list starts empty: the no-data view shows once its load has answered.
        TestSupport.waitFor(() -> queries.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);
        queries.findViewById(R.id.btnSubmitQuery).performClick();
        Dialog ask = TestSupport.dialog();
        ask.findViewById(R.id.btnOK).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Query is empty", TestSupport.toast());
        // The empty OK is refused and the dialog stays, so the second OK below is the only
        // submission.
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.edtCallQuery)).setText("Please send the bill");
        ask.findViewById(R.id.btnOK).performClick();
        RecyclerView list = queries.findViewById(R.id.rvQueryList);
        // The new query appears once the list reloads after the submission.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        List<String> row = TestSupport.texts(list);
        // Row texts are a serial number, a date, the query text and its author; the date is
        // checked only by its shape.
        assertEquals(List.of("1", "Please send the bill", "Ramesh Patel"), List.of(row.get(0), row.get(2), row.get(3)));
        assertTrue(row.get(1).matches("\\d\\d-[A-Z][a-z]{2}-\\d{4}"));
    }

    @Test
    public void anotherSocietyShowsOnTheTabsAndTheDetail() {
        ServiceCallDetailActivity tabs = category(categories(), 0).get();
        ServiceCallDetailMainActivity detail = call(tabs, 0, "4211018");
        // Each screen keeps its own label: row 2 picked on the detail and row 3 picked on the tabs
        // give different societies, each shown as code and name.
        assertEquals("433-Boriavi Dudh Utpadak Sahakari Mandli", society(detail, 2));
        assertEquals("507-Sarsa Dudh Utpadak Sahakari Mandli", society(tabs, 3));
    }
}
