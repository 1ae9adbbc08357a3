/*
 * Tests MainActivity itself: the header after login, each user's drawer menu and the screen each
 * item opens, the society picker, the notification badge, logout and the back button. The server
 * clock is set once for the class. Two tests hold one server method back with holdBack. It adds an
 * OkHttp interceptor to the app's shared client that parks matching calls on a latch and records
 * answered methods in answered. A test can then pause and resume the activity while a call is in
 * flight, and release it afterwards. The mobile ending 0002 is the primary user, whose menu and
 * notification icon differ.
 */
package com.renvenix.vdcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dashboard.AboutUsFragment;
import app.dashboard.DashboardHomeFragment;
import app.dashboard.EditRegisterFragment;
import app.dashboard.FarmerListFragment;
import app.dashboard.FarmerNotSubmitFragment;
import app.dashboard.LanguageSelectFragment;
import app.dashboard.MilkBillListFragment;
import app.dashboard.NotificationFragment;
import app.dashboard.ParipatraFragment;
import app.dashboard.PurchaseSummaryFragment;
import app.dashboard.ServiceCallListFragment;
import app.dashboard.SocietySlipListFragment;

import com.androidnetworking.internal.InternalNetworking;
import com.renvenix.vdcs.activity.Act_Select_language;
import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.activity.SocietyActivity;
import com.renvenix.vdcs.utils.AppPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
        // Set once, so every test in the class runs at the same server time.
        StandInServers.setTime(LocalDateTime.of(2025, 3, 12, 21, 0));
    }

    @Test
    public void homeShowsSocietyUserAndDashboardOrNotifications() {
        MainActivity main = TestSupport.login("9876500001");
        assertEquals("421-Vadod Dudh Utpadak Sahakari Mandli", TestSupport.text(main, R.id.tvSociety));
        assertEquals("Ramesh Patel", TestSupport.text(main, R.id.tvUserName));
        assertEquals("9876500001", TestSupport.text(main, R.id.tvUserMobileNo));
        assertEquals("Dashboard", TestSupport.text(main, R.id.tvMenuHeader));
        // A login lands on the Dashboard unless isNoti is set.
        assertTrue(main.currentFragment instanceof DashboardHomeFragment);

        // isNoti makes the next start open Notifications, and that start clears the flag, so it
        // applies only once.
        AppPreferences.putBooleanValue("isNoti", true);
        MainActivity again = TestSupport.home(null);
        assertTrue(again.currentFragment instanceof NotificationFragment);
        assertEquals("Notifications", TestSupport.text(again, R.id.tvMenuHeader));
        assertFalse(AppPreferences.getBooleanValue("isNoti"));
    }

    /** The drawer's row titles, in order. */
    private static List<String> menu(MainActivity main) {
        // Builds each row through the adapter rather than reading the ListView's children, so rows
        // off screen count too.
        ListView drawer = main.findViewById(R.id.drawer);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // The first text of a row is its title.
            out.add(TestSupport.texts(drawer.getAdapter().getView(i, null, drawer)).get(0));
        }
        return out;
    }

    @Test
    public void drawerOpensEachScreenOfTheUsersMenu() {
        // title, screen, landscape, right-corner icon (0: none), society bar
        Object[][] screens = {
                {"Farmer List", FarmerListFragment.class, false, R.drawable.search_white, true},
                {"Purchase Summary", PurchaseSummaryFragment.class, true, R.drawable.filter_right, true},
                {"Milk Edit Register", EditRegisterFragment.class, true, R.drawable.filter_right, true},
                {"Farmers Not Pouring Milk", FarmerNotSubmitFragment.class, true, R.drawable.filter_right, true},
                {"Service Call", ServiceCallListFragment.class, false, 0, true},
                {"Society Slip", SocietySlipListFragment.class, true, R.drawable.filter_right, true},
                {"Milk Bill", MilkBillListFragment.class, false, R.drawable.filter_right, true},
                {"Paripatra", ParipatraFragment.class, false, R.drawable.filter_right, true},
                {"Settings", LanguageSelectFragment.class, false, 0, false},
                {"About Us", AboutUsFragment.class, false, 0, false},
                {"Dashboard", DashboardHomeFragment.class, false, 0, true},
        };
        // The primary user lacks Service Call, Society Slip, Milk Bill and Paripatra, so the
        // screen loop runs as the other user.
        MainActivity primary = TestSupport.login("9876500002");
        assertEquals("[Dashboard, Live Milk Collection, Farmer List, Purchase Summary, Milk Edit Register, "
                + "Farmers Not Pouring Milk, Settings, About Us, Logout]", "" + menu(primary));

        MainActivity main = TestSupport.login("9876500001");
        assertEquals("[Dashboard, Live Milk Collection, Farmer List, Purchase Summary, Milk Edit Register, "
                + "Farmers Not Pouring Milk, Service Call, Society Slip, Milk Bill, Paripatra, Settings, About Us, Logout]", "" + menu(main));
        // Dashboard is the last row, so the loop ends back on the Dashboard, which the offline
        // check below expects.
        for (Object[] s : screens) {
            TestSupport.tapMenu(main, (String) s[0]);
            assertEquals(s[1], main.currentFragment.getClass());
            assertEquals(s[0], TestSupport.text(main, R.id.tvMenuHeader));
            // Column 3 chooses sensor landscape over sensor portrait.
            assertEquals((Boolean) s[2] ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                    main.getRequestedOrientation());
            // The right corner is shown only when the row names an icon, and then it must be built
            // from that drawable.
            assertEquals((Integer) s[3] != 0, main.findViewById(R.id.rlRightCorner).getVisibility() == View.VISIBLE);
            if ((Integer) s[3] != 0)
                assertEquals(s[3], shadowOf(((ImageView) main.findViewById(R.id.imgRightCorner)).getDrawable()).getCreatedFromResId());
            // The society bar follows column 5, so it is hidden only for Settings and About Us.
            assertEquals(s[4], main.findViewById(R.id.rlBottom).getVisibility() == View.VISIBLE);
        }
        // the Dashboard's loads answer before the connection goes
        TestSupport.waitFor(() -> TestSupport.dialog() == null);

        // With no active network, a menu tap is refused with a toast and the current screen stays.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TestSupport.tapMenu(main, "Settings");
        assertEquals(main.getString(R.string.error_internet), TestSupport.toast());
        assertTrue(main.currentFragment instanceof DashboardHomeFragment);
    }

    @Test
    public void societyPickerStoresTheOtherSocietyAndReloadsTheScreen() {
        MainActivity main = TestSupport.login("9876500001");
        // the second society, then the same one again, which gives no result
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // Position 2 follows the Select Society header, so it is the list's second society.
            SocietyActivity picker = TestSupport.pickSociety(main, 2);
            assertEquals("[Select Society, 421-Vadod Dudh Utpadak Sahakari Mandli, 433-Boriavi Dudh Utpadak Sahakari Mandli, "
                    + "507-Sarsa Dudh Utpadak Sahakari Mandli]",
                    "" + TestSupport.texts(picker.getListView()));
            assertTrue(picker.isFinishing());
            // The first pick changes society and returns RESULT_OK; picking the now current one
            // returns RESULT_CANCELED.
            assertEquals(result, shadowOf(picker).getResultCode());
            TestSupport.waitFor(() -> TestSupport.dialog() == null);
        }
        // The stored id, code, index and label all describe the second society: position 2 minus
        // the header gives zero-based index 1.
        assertEquals("1002", AppPreferences.getStringValue("society_id"));
        assertEquals("433", AppPreferences.getStringValue("PREF_SOCIETY_CODE"));
        assertEquals(1, AppPreferences.getIntValue("society_index", -1));
        String label = "433-Boriavi Dudh Utpadak Sahakari Mandli";
        assertEquals(label, AppPreferences.getStringValue("society"));
        assertEquals(label, TestSupport.text(main, R.id.tvSociety));
        // The shown fragment reloads for the new society too, so its views carry the label.
        assertTrue(TestSupport.texts(main.currentFragment.getView()).contains(label));
    }

    @Test
    public void badgeShowsTheUnreadCountAndAPushCountsItUp() {
        MainActivity main = TestSupport.login("9876500001");
        // -1 is the default passed here, so any value of 0 or above means the server's count has
        // been stored.
        TestSupport.waitFor(() -> AppPreferences.getIntValue("PREF_NOTIFICATION_COUNTER", -1) >= 0);
        main.findViewById(R.id.menuIcon).performClick();
        TextView badge = main.findViewById(R.id.tvNotiCounter);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The unread count as the server reports it.
        assertEquals("22", badge.getText().toString());

        // A push broadcast with this action adds one to both the badge and the stored counter.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.renvenix.pushNotification"));
        TestSupport.waitFor(() -> true);
        assertEquals("23", badge.getText().toString());
        assertEquals(23, AppPreferences.getIntValue("PREF_NOTIFICATION_COUNTER", -1));

        // The bell opens Notifications.
        main.findViewById(R.id.rlNotification).performClick();
        assertTrue(main.currentFragment instanceof NotificationFragment);

        MainActivity primary = TestSupport.login("9876500002");
        // The primary user gets no notification icon.
        assertEquals(View.GONE, primary.findViewById(R.id.rlNotification).getVisibility());
    }

    @Test
    public void logoutAsksThenEndsTheSession() {
        MainActivity primary = TestSupport.login("9876500002");
        TestSupport.tapMenu(primary, "Logout");
        ((AlertDialog) TestSupport.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Act_Select_language.class.getName(), TestSupport.next(primary).getComponent().getClassName());
        // Logout sets the token to the empty string as well as opening the language screen.
        assertEquals("", AppPreferences.getStringValue("Token"));

        MainActivity main = TestSupport.login("9876500001");
        // Kept for the end of the test, when the server no longer accepts it.
        String token = AppPreferences.getStringValue("Token");
        TestSupport.tapMenu(main, "Logout");
        String screen = TestSupport.screen(main);
        // The dialog's message and buttons, as the screen helper lists them.
        assertTrue(screen, screen.contains("dialog: [Do you want to logout?, Cancel, OK]"));
        ((AlertDialog) TestSupport.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertNull(TestSupport.dialog());
        // Cancel leaves the user where they were, with the society bar still shown.
        assertTrue(main.currentFragment instanceof DashboardHomeFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlBottom).getVisibility());

        TestSupport.tapMenu(main, "Logout");
        ((AlertDialog) TestSupport.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Act_Select_language.class.getName(), TestSupport.next(main).getComponent().getClassName());
        assertEquals("", AppPreferences.getStringValue("Token"));

        // the server has ended the token: the next call with it logs the app out
        AppPreferences.putStringValue("Token", token);
        // home(null) starts the main screen afresh. Its first call with the ended token sends the
        // app to the language screen and clears the token.
        MainActivity again = TestSupport.home(null);
        assertEquals(Act_Select_language.class.getName(), TestSupport.next(again).getComponent().getClassName());
        assertEquals("", AppPreferences.getStringValue("Token"));
    }

    @Test
    public void comingBackWhileTheUnreadCountLoadsLeavesNoDialogBehind() {
        // The stored login survives the finish, so the MainActivity built next starts logged in.
        TestSupport.login("9876500001").finish();
        CountDownLatch count = holdBack("GetUnreadNotificationCount");
        // setup runs the first resume, which sends the unread-count call that is held back.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // back on the screen before the count asked for by the first resume has answered
        home.pause().resume();
        // Released only after the second resume, so that resume began while the first call was
        // waiting; once the answers come, no dialog may remain.
        count.countDown();
        TestSupport.waitFor(() -> TestSupport.dialog() == null);
    }

    @Test
    public void comingBackWhileLoggingOutStillLogsOut() {
        TestSupport.login("9876500001").finish();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the start-up loads finish, so their dialogs are gone before the logout.
        TestSupport.waitFor(() -> TestSupport.dialog() == null);
        CountDownLatch logout = holdBack("LogOut");
        TestSupport.tapMenu(home.get(), "Logout");
        ((AlertDialog) TestSupport.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the logout call start; it then waits at the gate.
        TestSupport.waitFor(() -> true);
        // the resume asks for the unread count while the logout is on its way
        home.pause().resume();
        // The count is answered while LogOut is still held, so both calls were in flight together.
        TestSupport.waitFor(() -> answered.contains("GetUnreadNotificationCount"));
        // Only now does the logout reach the server; the app must still go to the language screen
        // and clear the token.
        logout.countDown();
        assertEquals(Act_Select_language.class.getName(), TestSupport.next(home.get()).getComponent().getClassName());
        assertEquals("", AppPreferences.getStringValue("Token"));
    }

    /** The methods the server has answered since a holdBack. */
    private final List<String> answered = new CopyOnWriteArrayList<>();

    /** Holds the app's calls of that method back, on their way to the server, until the latch opens. */
    private CountDownLatch holdBack(String method) {
        // A single countDown opens the gate for every held call of the method.
        CountDownLatch gate = new CountDownLatch(1);
        // sHttpClient is the networking library's shared client. newBuilder keeps its settings and
        // interceptors and adds this one, and the built client replaces it for the app's later
        // calls.
        InternalNetworking.sHttpClient = InternalNetworking.sHttpClient.newBuilder().addInterceptor(chain -> {
            // The method is the URL's last path segment, so the match ignores the host and the
            // rest of the path.
            String called = chain.request().url().pathSegments().get(chain.request().url().pathSize() - 1);
            if (called.equals(method)) {
                try {
                    // Blocks the network thread making the call, not the test thread, until
                    // countDown.
                    gate.await();
                } catch (InterruptedException e) {
                    // An interceptor may only throw IOException, so an interrupt is wrapped and
                    // fails that call.
                    throw new IOException(e);
                }
            }
            okhttp3.Response response = chain.proceed(chain.request());
            // Recorded only after the server replies, so answered lists answered calls. The list
            // is copy-on-write because network threads add to it while the test reads it.
            answered.add(called);
            return response;
        }).build();
        return gate;
    }

    @Test
    public void backAsksWhetherToExit() {
        MainActivity main = TestSupport.login("9876500001");
        // Back on the main screen asks before exiting.
        main.onBackPressed();
        String screen = TestSupport.screen(main);
        assertTrue(screen, screen.contains("dialog: [Do you want to exit?, Cancel, OK]"));
        ((AlertDialog) TestSupport.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertNull(TestSupport.dialog());
        // Cancel keeps the activity running.
        assertFalse(main.isFinishing());
    }
}
