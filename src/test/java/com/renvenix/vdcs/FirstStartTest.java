/*
 * Starts the app as a fresh launch and declines the permission explanation. The splash should then
 * move on to the language screen after a delay, with each language's texts loaded into
 * DataRepository.
 */
package com.renvenix.vdcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.db.DataRepository;

import com.renvenix.vdcs.activity.Act_Select_language;
import com.renvenix.vdcs.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void laterOnThePermissionExplanationOpensTheLanguageScreen() {
        // Started with the MAIN action and LAUNCHER category, as the launcher starts the app.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        AlertDialog dialog = (AlertDialog) TestSupport.dialog();
        assertTrue(TestSupport.screen(splash), TestSupport.screen(splash).contains(splash.getString(R.string.permisisontext)));

        // The negative button is the one that postpones the permissions.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The next screen starts only after a delay, so the clock is moved 1000 ms first.
        TestSupport.advance(1000);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Act_Select_language.class.getName(), next.getComponent().getClassName());
        Activity language = Robolectric.buildActivity(Act_Select_language.class, next).setup().get();
        String screen = TestSupport.screen(language);
        assertTrue(screen, screen.contains("English") && screen.contains("ગુજરાતી") && screen.contains("हिन्दी"));
        DataRepository texts = DataRepository.getInstance(language);
        // Culture values are looked up by language id, then key: "1" gives the English text and
        // "2" the Gujarati one.
        assertEquals("Logout", texts.getCultureValue("1", "logout"));
        assertEquals("લૉગઆઉટ", texts.getCultureValue("2", "logout"));
    }
}
