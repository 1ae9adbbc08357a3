/*
 * Covers two drawer screens. On Settings, a picked language is confirmed, the server and the
 * society list are updated, and a new home screen is started in that language. On About Us, a
 * WebView loads a page from the server and then gets a script that writes the app's version into
 * it. Every login picks English, so the language helper always expects English to be the checked
 * row before a change.
 */
package com.renvenix.vdcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.DataRepository;

import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.utils.AppPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before the class, so both logins below reach trusted servers.
        TestSupport.startServers();
    }

    /** Picks row `row` on the Settings screen, confirms, and opens the home screen it restarts. */
    private static MainActivity changeLanguage(MainActivity main, int row) {
        TestSupport.tapMenu(main, "Settings");
        RecyclerView list = main.currentFragment.getView().findViewById(R.id.recycler_view);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each radio button is read through its row's view holder; a checked row gets a star
            // after its text.
            RadioButton radio = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rbCultureName);
            rows.append(radio.getText()).append(radio.isChecked() ? "*" : "").append(' ');
        }
        // English is checked because every login picks row 0; rows 1 and 2 are the other two
        // languages, in this order.
        assertEquals("English* ગુજરાતી हिन्दी ", rows.toString());
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rbCultureName).performClick();
        main.currentFragment.getView().findViewById(R.id.rlOK).performClick();
        // Confirming starts a new home screen and finishes this one, so the returned screen is
        // built from that intent.
        return TestSupport.home(TestSupport.next(main));
    }

    @Test
    public void changeLanguageTellsTheServerReloadsSocietiesAndRestartsHome() {
        MainActivity main = TestSupport.login("9876500001");
        MainActivity home = changeLanguage(main, 1);
        // Row 1 stores LanguageId 2, the server records culture 2 for this user, and the society
        // list is reloaded with 3 entries.
        assertEquals("2", AppPreferences.getStringValue("LanguageId"));
        assertEquals("2", StandInServers.culture("9876500001"));
        assertEquals(3, DataRepository.getInstance(home).getAllSocieties().size());
        assertTrue(main.isFinishing());
        assertEquals("ડેશબોર્ડ", ((TextView) home.findViewById(R.id.tvMenuHeader)).getText().toString());
        assertTrue(TestSupport.screen(home), TestSupport.texts(home.currentFragment.getView()).contains("આજનો સંગ્રહ"));

        MainActivity primary = TestSupport.login("9876500002");
        MainActivity again = changeLanguage(primary, 2);
        assertEquals("3", AppPreferences.getStringValue("LanguageId"));
        // For the second user the server records no culture, unlike the first, while the society
        // list is still reloaded, here with 2 entries.
        assertNull(StandInServers.culture("9876500002"));
        assertEquals(2, DataRepository.getInstance(again).getAllSocieties().size());
        assertEquals("डैशबोर्ड", ((TextView) again.findViewById(R.id.tvMenuHeader)).getText().toString());
    }

    @Test
    public void aboutUsLoadsTheServersPageAndWritesTheVersionIntoIt() throws Exception {
        MainActivity main = TestSupport.login("9876500001");
        TestSupport.tapMenu(main, "About Us");
        WebView web = main.currentFragment.getView().findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        String url = "http://" + AppPreferences.getStringValue("about_us");
        assertEquals("http://service.example/Vdcs/AboutUs.aspx?CompanyId=101", url);
        assertEquals(url, shadow.getLastLoadedUrl());
        // The page is read straight from the server to check that it has the element the script
        // will fill.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("id=\"AppVersion\""));
        }

        // the page has finished: the WebView calls its client, which runs the script
        shadow.getWebViewClient().onPageFinished(web, url);
        // The expected text is built from the installed package's versionName, so the check holds
        // for any build.
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("javascript:(function(){ document.getElementById(\"AppVersion\").innerHTML = \"Version : " + version + "\"})()",
                shadow.getLastLoadedUrl());
    }
}
