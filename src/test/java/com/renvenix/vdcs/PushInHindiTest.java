/*
 * Checks that a data push handled by the messaging service, with only the language preference set
 * and no activity built, still posts exactly one notification. The preference is stored before the
 * service is set up, so the service reads it when it builds the notification, and native graphics
 * mode lets that text actually be rendered.
 */
package com.renvenix.vdcs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.renvenix.vdcs.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/**
 * A push to a primary user who reads Hindi, while no screen of the app is open: its text is drawn
 * into the notification, which takes real graphics (a sandbox of its own, so no servers; the push
 * needs none).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushInHindiTest {

    /**
     * LanguageId "3" is the value the Settings screen stores for its third row in
     * SettingsAboutTest; commit returns once it is written, so the service created next already
     * sees it.
     */
    @Test
    public void aTruckSheetWithoutItsDetailStillShows() {
        // a primary user who picked Hindi; the push starts the process, no screen is open
        RuntimeEnvironment.getApplication().getSharedPreferences("VDCSApp", 0).edit().putString("LanguageId", "3").commit();
        // setupService creates the service without any activity, and the message goes straight to
        // onMessageReceived as a delivered push would; only its data map is set.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("vdcs@fcm.googleapis.com")
                .setData(Map.of("type", "4", "title", "Truck", "body", "T1;;X.15;;06:30")).build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow manager records every posted notification, so a count of one means the push
        // yielded exactly one entry.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}
