/*
 * Shared steps for the Robolectric tests: starting the servers and trusting their certificate,
 * walking the first run from the splash to the home screen, draining the main looper while network
 * answers arrive, and reading texts, dialogs and toasts off a screen. Robolectric only records
 * started activities, so each step takes the next intent with next() and builds the following
 * screen from it. Most helpers end with waitFor or advance, so callers see a screen after its
 * requests and delays have run. Preferences, the broadcast manager and the servers persist across
 * tests, and pickLanguage resets only the broadcast manager.
 */
package com.renvenix.vdcs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvenix.vdcs.activity.Act_AuthenticateAccount;
import com.renvenix.vdcs.activity.Act_Select_language;
import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.activity.RegisterActivity;
import com.renvenix.vdcs.activity.SocietyActivity;
import com.renvenix.vdcs.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import standin.StandInServers;

/**
 * Shared set-up of the tests and the start: the stand-in servers with the host's trust and
 * hostname verifier, the main looper, and what a screen shows.
 */
public final class TestSupport {

    /**
     * Only static helpers; no instance is ever made.
     */
    private TestSupport() {
    }

    /**
     * Starts the stand-in servers (once), sets their clock to the real time, whatever an earlier
     * class set it to, and trusts their certificate. Call from @BeforeClass, before the app builds
     * its TLS client. The host names point here by -Djdk.net.hosts.file.
     */
    public static void startServers() throws Exception {
        Path dir = Path.of("target", "standin");
        StandInServers.start(dir);
        // Resetting the clock matters because ReportsTest fixes it to a past evening before its
        // logins.
        StandInServers.setTime(LocalDateTime.now());
        System.setProperty("javax.net.ssl.trustStore", StandInServers.trustStore(dir).toAbsolutePath().toString());
        // The password and the PKCS12 type must match the store that StandInServers wrote into the
        // same directory.
        System.setProperty("javax.net.ssl.trustStorePassword", StandInServers.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The JDK's own default verifier refuses every host; Android's is the platform's one.
        HttpsURLConnection.setDefaultHostnameVerifier(com.android.okhttp.internal.tls.OkHostnameVerifier.INSTANCE);
    }

    /**
     * The language screen, as the first start opens it (the splash, Later on its permission
     * explanation) or, after that, as a logout leaves it; picks the language in row `row` and
     * hands on the register screen it opens.
     */
    public static RegisterActivity pickLanguage(int row) {
        // A new start: no receiver of an earlier test's screens in the app-wide broadcast manager.
        try {
            // Clearing the static mInstance makes the next getInstance build a fresh manager, so
            // receivers registered by earlier tests' screens are dropped.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails at once rather than leaving old receivers in place.
            throw new AssertionError(e);
        }
        Intent open = null;
        // Without the permission_info flag, the start runs through the splash: its permission
        // dialog is found by its negative button, which is tapped, and the clock runs 1000 ms for
        // the splash's delay before it starts the language screen. Otherwise open stays null and
        // the language screen is built with no intent.
        if (!RuntimeEnvironment.getApplication().getSharedPreferences("VDCSApp", 0).getBoolean("permission_info", false)) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            ((android.app.AlertDialog) dialogWith(android.R.id.button2)).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            advance(1000);
            open = next(splash);
        }
        Act_Select_language language = Robolectric.buildActivity(Act_Select_language.class, open).setup().get();
        RecyclerView list = language.findViewById(R.id.recycler_view);
        // Row 0 is English, the first row of the list that SettingsAboutTest checks.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rbCultureName).performClick();
        language.findViewById(R.id.rlOK).performClick();
        return Robolectric.buildActivity(RegisterActivity.class, next(language)).setup().get();
    }

    /** Registers the mobile number on the register screen and opens the OTP screen. */
    public static Act_AuthenticateAccount register(RegisterActivity register, String mobile) {
        ((EditText) register.findViewById(R.id.edtMobileNumber)).setText(mobile);
        register.findViewById(R.id.btnRegister).performClick();
        // The OTP screen is started only after the register request has answered, which next()
        // waits for.
        return Robolectric.buildActivity(Act_AuthenticateAccount.class, next(register)).setup().get();
    }

    /** The whole first run in English, as a person runs it: the home screen it leaves open. */
    public static MainActivity login(String mobile) {
        // The OTP is read back from the server's record for this number, so the code the server
        // sent is the one entered.
        Act_AuthenticateAccount otp = register(pickLanguage(0), mobile);
        ((EditText) otp.findViewById(R.id.edtOTPCode)).setText(StandInServers.lastOtp(mobile));
        otp.findViewById(R.id.btnAcSend).performClick();
        return home(next(otp));
    }

    /** Opens the home screen with the intent (null: none) and waits until its first loads have answered. */
    public static MainActivity home(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The first loads show a progress dialog, so once no dialog shows they have answered.
        waitFor(() -> dialog() == null);
        return main;
    }

    /** Waits for the activity to start another and hands on that intent. */
    public static Intent next(Activity activity) {
        // peek leaves the intent queued while waiting; get then removes it, so a later next()
        // waits for a new start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper, letting answers from the network threads arrive, until cond holds. */
    public static void waitFor(BooleanSupplier cond) {
        // The 15-second limit is wall time, since answers come from real threads; idle runs only
        // the tasks already due, and each 20 ms sleep lets the network threads post theirs.
        long end = System.currentTimeMillis() + 15000;
        // Draining once before the first check means a condition met by work already queued ends
        // the wait without a sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper's clock forward, as the screen's delays need. */
    public static void advance(long millis) {
        // idleFor moves the looper's clock and runs delayed tasks due within that time, which
        // waitFor never does: its idle leaves the clock where it is.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The texts of the visible text views (buttons too) under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped along with its whole subtree, so nothing inside it is
        // listed.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so list positions count only views that show words.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth first in index order, the order callers index into.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The dialog on top, if one is showing (the progress dialog of a request too). */
    public static Dialog dialog() {
        return dialogWith(0);
    }

    /** The last shown dialog that is still showing and holds a view of that id (0: any). */
    public static Dialog dialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search starts from the newest, so the dialog on top wins; dismissed dialogs stay in
        // the shown list, hence the isShowing check.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && (viewId == 0 || dialog.findViewById(viewId) != null)) {
                return dialog;
            }
        }
        return null;
    }

    /** What the screen shows: the activity, its texts, and a showing dialog's texts. */
    public static String screen(Activity activity) {
        // Used as an assertion message, so a failure shows the screen and any dialog over it.
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        out.append(": ").append(texts(activity.getWindow().getDecorView()));
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("\n  dialog: ").append(texts(dialog.getWindow().getDecorView()));
        }
        return out.toString();
    }

    /** The text of the last toast: the app shows its messages in a toast of its own text view. */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Null when no toast has been shown since the last reset; otherwise the app's own TextView
        // gives the text.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** Taps the drawer row with the given title on the home screen and runs the drawer's delay. */
    public static void tapMenu(MainActivity main, String title) {
        ListView drawer = main.findViewById(R.id.drawer);
        shadowOf(drawer).performItemClick(shadowOf(drawer).findIndexOfItemContainingText(title));
        // The 300 ms run the drawer's delayed action, such as its switch of fragment.
        advance(300);
    }

    /** Taps the control while the device has no connection, gives the toast the app shows, and connects again. */
    public static String tapOffline(View control) {
        ConnectivityManager net = control.getContext().getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network makes the app's connection check fail; the saved info is put back
        // right after the click, so only this tap sees no connection.
        shadowOf(net).setActiveNetworkInfo(null);
        control.performClick();
        shadowOf(net).setActiveNetworkInfo(online);
        // The toast is read after reconnecting; the click has already recorded it, since no looper
        // run happens in between.
        return toast();
    }

    /** The text of the text view of that id on the screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to the row at the adapter position and hands on its view, once laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only requests a layout; the wait idles until the holder for that
        // position exists.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps the society bar of the screen, taps row `row` (1: the first society, under the header) on
     * the society screen it opens, and hands that screen's result back to the screen, as Android
     * does with request code 1: the society screen, finished.
     */
    public static SocietyActivity pickSociety(Activity from, int row) {
        return pickSociety(from, null, row);
    }

    /** The same for a screen under its controller: stopped while the society screen is on top, started again after. */
    public static SocietyActivity pickSociety(ActivityController<? extends Activity> screen, int row) {
        return pickSociety(screen.get(), screen, row);
    }

    private static SocietyActivity pickSociety(Activity from, ActivityController<? extends Activity> screen, int row) {
        // rlBottom is the society bar, whose click starts SocietyActivity for a result.
        from.findViewById(R.id.rlBottom).performClick();
        Intent pick = next(from);
        // receiveResult looks up the request code from the intent recorded for a result, so this
        // start must have been one, with code 1.
        assertEquals(1, shadowOf(from).getNextStartedActivityForResult().requestCode);
        SocietyActivity picker = Robolectric.buildActivity(SocietyActivity.class, pick).setup().get();
        // Row 1 is the first society because position 0 is the header.
        shadowOf(picker.getListView()).performItemClick(row);
        // With a controller, the screen is stopped before the result arrives and restarted after
        // it, the order Android uses when returning from another activity; without one, the result
        // goes to the running screen.
        if (screen != null) screen.pause().stop();
        shadowOf(from).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        if (screen != null) screen.restart().start().resume();
        return picker;
    }
}
