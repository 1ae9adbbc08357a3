package com.renvenix.vdcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.renvenix.vdcs.activity.Act_Select_language;
import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.activity.MilkBillDetailActivity;
import com.renvenix.vdcs.activity.SplashActivity;
import com.renvenix.vdcs.fcm.MyFirebaseMessagingService;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.FcmPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import app.dashboard.NotificationFragment;
import standin.StandInServers;

/** The notification list, read state, bills opened from it, push messages and the push token. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** The 11th of last month at 10:30: its milk bills (issued at 10:00) head the list. */
    private static final LocalDateTime T = LocalDate.now().minusMonths(1).withDayOfMonth(11).atTime(10, 30);
    /**
     * Param payload for slip and bill pushes; its FD value reappears as the date in the posted
     * slip text.
     */
    private static final String SLIP = "{\"CI\":101,\"SI\":1001,\"SN\":\"421-Vadod\",\"FD\":\"10-11-2026\",\"FS\":1}";

    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
    }

    /**
     * Resets the servers' clock before each test, because every login and list reads the day
     * relative to T.
     */
    @Before
    public void clock() {
        StandInServers.setTime(T);
    }

    @Test
    public void bellListsTheUsersNotificationsAndLoadsMore() {
        MainActivity main = TestSupport.login("9876500001");
        RecyclerView list = openList(main);
        // A first page of 10 notifications plus the list's two extra items.
        assertEquals(12, list.getAdapter().getItemCount());
        // Newest first: the bills issued at 10:00 (up to the 10th's evening), then the morning's slips.
        DateTimeFormatter dmy = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        // The newest row is the milk bill for the previous day's evening, issued at 10:00 of T's
        // day.
        assertEquals(List.of("Milk bill", "(421-Vadod Dudh Utpadak Sahakari Mandli)  " + T.minusDays(1).format(dmy) + " Evening"),
                TestSupport.texts(TestSupport.row(list, 1)));
        assertEquals(R.drawable.ic_notifications_unread, icon(list, 1));
        // Row 4 is the slip for T's own morning, and its text has a single space after the society
        // name.
        assertEquals(List.of("Society Slip", "(421-Vadod Dudh Utpadak Sahakari Mandli) " + T.format(dmy) + " Morning"), TestSupport.texts(TestSupport.row(list, 4)));

        loadMore(list);
        // Load more adds a full page of 10.
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void aTypeThreeUserSeesTheServersRowsAndLoadsMore() {
        RecyclerView list = openList(TestSupport.login("9876500003"));
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Milk bill", TestSupport.texts(TestSupport.row(list, 1)).get(0));
        assertEquals(View.VISIBLE, NotificationFragment.loadMoreButton.getVisibility());
        loadMore(list);
        // For this user the second page has only 3, and a short page hides the button.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals(View.GONE, NotificationFragment.loadMoreButton.getVisibility());
    }

    @Test
    public void aTypeThreeUserOpensABillFromTheList() {
        MainActivity main = TestSupport.login("9876500003");
        RecyclerView list = openList(main);
        TestSupport.row(list, 1).performClick();
        MilkBillDetailActivity bill = Robolectric.buildActivity(MilkBillDetailActivity.class, TestSupport.next(main)).setup().get();
        TestSupport.waitFor(() -> TestSupport.text(bill, R.id.tvName).length() > 0);
        assertTrue(TestSupport.text(bill, R.id.tvName), TestSupport.text(bill, R.id.tvName).startsWith("Milk bill "));
    }

    @Test
    public void tappingRowsMarksThemReadAndOpensTheBillOrParipatra() {
        MainActivity main = TestSupport.login("9876500004");
        // Reads the unread counter before the tap, with -1 when none is stored.
        int unread = AppPreferences.getIntValue("PREF_NOTIFICATION_COUNTER", -1);
        RecyclerView list = openList(main);
        assertEquals("Milk bill", TestSupport.texts(TestSupport.row(list, 1)).get(0));
        TestSupport.row(list, 1).performClick();
        Intent bill = TestSupport.next(main);
        // Opening a row marks it read on the server side, so the counter drops by one and the icon
        // switches.
        TestSupport.waitFor(() -> AppPreferences.getIntValue("PREF_NOTIFICATION_COUNTER", -1) == unread - 1);
        assertEquals(R.drawable.ic_notifications_read, icon(list, 1));
        assertEquals(MilkBillDetailActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals(4, bill.getIntExtra("notificationType", 0));
        // The bill's id is the society id times 100000 plus the epoch day of T's date mod 100000;
        // for example, epoch day 20000 gives 200120000.
        assertEquals("" + (2001 * 100000 + T.toLocalDate().toEpochDay() % 100000), bill.getStringExtra("notificationId"));
        assertEquals("2001", bill.getStringExtra("societyId"));

        int circular = 1;
        while (!TestSupport.texts(TestSupport.row(list, circular)).get(0).equals("Mineral mixture distribution")) circular++;
        TestSupport.row(list, circular).performClick();
        Intent paripatra = TestSupport.next(main);
        // A circular opens with type 2 and its own id, under the same society.
        assertEquals(2, paripatra.getIntExtra("notificationType", 0));
        assertEquals("7201", paripatra.getStringExtra("notificationId"));
        assertEquals("2001", paripatra.getStringExtra("societyId"));
    }

    @Test
    public void pushShowsASystemNotificationOrRefreshesTheOpenList() {
        MainActivity main = TestSupport.login("9876500001");
        // A type 9 push with the list closed posts a system notification on the ID_VDCS channel
        // and shows the counter badge.
        push(Map.of("type", "9", "title", "Slip", "message", "m", "param", SLIP));
        Notification slip = posted().get(0);
        assertEquals("ID_VDCS", slip.getChannelId());
        assertEquals("Society Slip", slip.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("(421-Vadod Dudh Utpadak Sahakari Mandli) 10-11-2026 Morning", slip.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNotiCounter).getVisibility());

        // With the list open, a push reloads its first page, and later pages come in tens again.
        RecyclerView list = openList(main);
        loadMore(list);
        // With two pages open, a type 10 push reloads only the first page, so the count falls back
        // to 12, and no second system notification is posted.
        push(Map.of("type", "10", "title", "Milk bill", "message", "m", "param", SLIP));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(1, posted().size());
        // Paging after the reload still adds exactly 10.
        loadMore(list);
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void pushToAPrimaryUserShowsTheTruckSheet() {
        TestSupport.login("9876500002");
        // The body is a ";;"-separated list; the posted text takes the vehicle number, the time,
        // the quantity in parentheses and the two places with their shifts.
        push(Map.of("type", "4", "title", "Truck", "body",
                "T1;;X.15;;06:30;;500;;421;;1;;433;;2;;GJ07-1234;;15-11-2026;;06:30;;500;;Vadod;;Morning;;Boriavi;;Evening"));
        Notification sheet = posted().get(0);
        assertEquals("Truck Sheet is generated", sheet.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("( GJ07-1234 ) from date 06:30(500) \nVadod Morning(Boriavi)", sheet.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void tappingThePushOpensTheNotificationList() throws Exception {
        TestSupport.login("9876500003");
        // The same slip payload under society 1003.
        push(Map.of("type", "9", "title", "Slip", "message", "m", "param", SLIP.replace("1001", "1003")));
        // Sends the notification's pending intent, which starts an activity carrying the
        // from-notification flag.
        posted().get(0).contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(tap.getBooleanExtra(MainActivity.fromNotiExtra, false));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        MainActivity home = TestSupport.home(TestSupport.next(splash));
        // Splash passes the flag to home, which then opens NotificationFragment in its container.
        TestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof NotificationFragment);
        assertEquals("Notifications", TestSupport.texts(home.getWindow().getDecorView()).get(1));
    }

    @Test
    public void aNewPushTokenIsSentAtTheNextRegistration() {
        TestSupport.login("9876500001");
        // A new token is stored under fcmId in FcmPreferences.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-2");
        assertEquals("token-2", FcmPreferences.getString("fcmId", ""));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.dialog() != null && TestSupport.dialog().findViewById(R.id.tvLater) != null);
        // After Later and three seconds, the splash goes to language selection instead of home, so
        // registration runs again.
        TestSupport.dialog().findViewById(R.id.tvLater).performClick();
        TestSupport.advance(3000);
        assertEquals(Act_Select_language.class.getName(), TestSupport.next(splash).getComponent().getClassName());
        TestSupport.register(TestSupport.pickLanguage(0), "9876500001");
        // That registration sends the stored new token to the servers for this number.
        assertEquals("token-2", StandInServers.pushId("9876500001"));
    }

    private static RecyclerView openList(MainActivity main) {
        main.findViewById(R.id.rlNotification).performClick();
        // Waits until the fragment has created the list and it holds more than its two extra
        // items.
        TestSupport.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.recycler_view);
            return list != null && list.getAdapter().getItemCount() > 2;
        });
        // Looks the view up again, since the lambda's local is not visible here.
        return main.findViewById(R.id.recycler_view);
    }

    private static void loadMore(RecyclerView list) {
        int before = list.getAdapter().getItemCount();
        // The Load more button lives in the last item, which must be scrolled to and bound before
        // it can be clicked.
        list.scrollToPosition(before - 1);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(before - 1) != null);
        list.findViewHolderForAdapterPosition(before - 1).itemView.findViewById(R.id.btnLoad).performClick();
        // Returns only after the adapter has grown, so callers can count at once.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > before);
    }

    private static int icon(RecyclerView list, int position) {
        // Robolectric's drawable shadow gives the resource id the icon was created from, to
        // compare with the read and unread drawables.
        return shadowOf(((ImageView) TestSupport.row(list, position).findViewById(R.id.notiIcon)).getDrawable()).getCreatedFromResId();
    }

    private static void push(Map<String, String> data) {
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("vdcs@fcm.googleapis.com").setData(data).build());
        TestSupport.waitFor(() -> true);
    }

    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted so far in this test, read from Robolectric's shadow manager.
        return shadowOf(manager).getAllNotifications();
    }
}
