package com.renvenix.vdcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.renvenix.vdcs.activity.Act_AuthenticateAccount;
import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.activity.RegisterActivity;
import com.renvenix.vdcs.utils.AppPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
    }

    @Test
    public void typeTwoUserRegistersWithTheOtpAndReachesHome() {
        MainActivity main = TestSupport.login("9876500001");
        assertEquals("1001", AppPreferences.getStringValue("society_id"));
        assertEquals("421", AppPreferences.getStringValue("PREF_SOCIETY_CODE"));
        assertTrue(AppPreferences.getStringValue("Token").length() > 0);
        System.out.println(TestSupport.screen(main));
    }
}
