package com.renvenix.vdcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenix.vdcs.activity.Act_AuthenticateAccount;
import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.activity.RegisterActivity;
import com.renvenix.vdcs.activity.SplashActivity;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.GlobalContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestSupport.startServers();
    }

    @Test
    public void registerScreenSpeaksTheChosenLanguage() {
        // The language at index 1 is stored as LanguageId "2", and the register screen's button
        // text changes with it.
        RegisterActivity register = TestSupport.pickLanguage(1);
        assertEquals("2", AppPreferences.getStringValue("LanguageId"));
        assertTrue(TestSupport.texts(register.getWindow().getDecorView()).contains("નોંધણી કરો"));
    }

    @Test
    public void mobileNumberMustBeTenDigitsBeforeAnyCall() {
        RegisterActivity register = TestSupport.pickLanguage(0);
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please enter the mobile number.", TestSupport.toast());
        ((EditText) register.findViewById(R.id.edtMobileNumber)).setText("987650000");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please enter a valid 10 digit mobile number.", TestSupport.toast());
        // No activity was started, so neither bad number led to the next screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void typeTwoUserVerifiesTheOtpAndReachesHome() {
        Act_AuthenticateAccount otp = TestSupport.register(TestSupport.pickLanguage(0), "9876500001");
        EditText code = otp.findViewById(R.id.edtOTPCode);
        code.setText("123");
        // A three-digit code keeps the send button disabled.
        assertFalse(otp.findViewById(R.id.btnAcSend).isEnabled());
        // Picks a code sure to differ from the servers' last OTP: "1111" when that OTP is "0000",
        // otherwise "0000".
        code.setText("0000".equals(StandInServers.lastOtp("9876500001")) ? "1111" : "0000");
        assertTrue(otp.findViewById(R.id.btnAcSend).isEnabled());
        otp.findViewById(R.id.btnAcSend).performClick();
        TestSupport.waitFor(() -> TestSupport.toast() != null);
        assertEquals("Invalid OTP", TestSupport.toast());
        assertNull(shadowOf(otp).getNextStartedActivity());

        code.setText(StandInServers.lastOtp("9876500001"));
        otp.findViewById(R.id.btnAcSend).performClick();
        Intent home = TestSupport.next(otp);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // in a task of its own, without the screens of the login under it
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, home.getFlags() & task);
        // A verified login stores the society id, code and display name for later screens.
        assertEquals("1001", AppPreferences.getStringValue("society_id"));
        assertEquals("421", AppPreferences.getStringValue("PREF_SOCIETY_CODE"));
        assertEquals("421-Vadod Dudh Utpadak Sahakari Mandli", AppPreferences.getStringValue("society"));
    }

    @Test
    public void theKeyboardsDoneRegistersAsTheButtonDoes() {
        RegisterActivity register = TestSupport.pickLanguage(0);
        EditText number = register.findViewById(R.id.edtMobileNumber);
        number.setText("9876500002");
        // The keyboard's Done action alone must start the OTP screen, with no tap on the button.
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Act_AuthenticateAccount.class.getName(), TestSupport.next(register).getComponent().getClassName());
        // The primary number is recorded as user type 1.
        assertEquals(1, GlobalContext.getInstance().getUserType());
    }

    @Test
    public void primaryUserRegistersThroughAuthenticateUser() {
        TestSupport.login("9876500002");
        assertEquals("1001", AppPreferences.getStringValue("society_id"));
        // A primary login leaves a non-empty token in preferences.
        assertTrue(AppPreferences.getStringValue("Token").length() > 0);
    }

    @Test
    public void resendAsksTheServerForAnotherOtp() {
        Act_AuthenticateAccount otp = TestSupport.register(TestSupport.pickLanguage(0), "9876500002");
        String first = StandInServers.lastOtp("9876500002");
        View resend = otp.findViewById(R.id.tvResend);
        otp.findViewById(R.id.lvResend).performClick();
        // Resend disables its text until the server has answered.
        assertFalse(resend.isEnabled());
        TestSupport.waitFor(resend::isEnabled);
        assertNotSame(first, StandInServers.lastOtp("9876500002"));
    }

    @Test
    public void smsFromTheGatewayFillsTheCode() {
        Act_AuthenticateAccount otp = TestSupport.register(TestSupport.pickLanguage(0), "9876500001");
        // The action and the pdus and format extras are what the platform's SMS parsing reads from
        // an incoming-SMS broadcast.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        Bundle extras = new Bundle();
        extras.putSerializable("pdus", new Object[]{smsPdu("ACMECO", "Your OTP is 4821")});
        extras.putString("format", "3gpp");
        sms.putExtras(extras);
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        TestSupport.waitFor(() -> true);
        // Only the digits of "Your OTP is 4821" land in the code field, and filling it enables
        // send.
        assertEquals("4821", ((TextView) otp.findViewById(R.id.edtOTPCode)).getText().toString());
        assertTrue(otp.findViewById(R.id.btnAcSend).isEnabled());
    }

    @Test
    public void nextStartOfTypeTwoChecksTheVersion() {
        TestSupport.login("9876500001");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A type-2 user's next start shows the update dialog, with Later visible at the test's
        // starting version.
        TestSupport.waitFor(() -> TestSupport.dialogWith(R.id.tvLater) != null);
        Dialog update = TestSupport.dialogWith(R.id.tvLater);
        assertEquals(View.VISIBLE, update.findViewById(R.id.tvLater).getVisibility());
        update.findViewById(R.id.tvLater).performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.next(splash).getComponent().getClassName());

        // Version 0.9 gets the dialog with Later hidden, so that start offers no way to skip it.
        setVersion("0.9");
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.waitFor(() -> TestSupport.dialogWith(R.id.tvLater) != null);
        assertEquals(View.GONE, TestSupport.dialogWith(R.id.tvLater).findViewById(R.id.tvLater).getVisibility());
        TestSupport.dialogWith(R.id.tvLater).dismiss();

        // 1.2 is newer than 1.1.5
        setVersion("1.1.5");
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.waitFor(() -> TestSupport.dialogWith(R.id.tvLater) != null);
        assertEquals(View.VISIBLE, TestSupport.dialogWith(R.id.tvLater).findViewById(R.id.tvLater).getVisibility());
        TestSupport.dialogWith(R.id.tvLater).dismiss();

        // At 1.2 no dialog appears and the splash goes straight to home.
        setVersion("1.2");
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), TestSupport.next(current).getComponent().getClassName());
    }

    @Test
    public void nextStartOfOtherTypesGoesStraightHome() {
        TestSupport.login("9876500002");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), TestSupport.next(splash).getComponent().getClassName());
        // Other user types get no update dialog at all.
        assertNull(TestSupport.dialogWith(R.id.tvLater));
    }

    private static void setVersion(String name) {
        // Edits the shadow package manager's stored info in place, so the next splash reads the
        // new version name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = name;
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, text in the 7-bit default alphabet. */
    private static byte[] smsPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] address = pack(sender);
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts 4-bit semi-octets of 7-bit characters, rounded up: "ACMECO" is
        // 6 × 7 = 42 bits, and (42 + 3) / 4 = 11.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.write(address, 0, address.length);
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[]{0x52, 0x21, 0x51, 0x21, 0x43, 0x00, 0x00}, 0, 7);
        byte[] body = pack(text);
        // The user-data length counts characters, not bytes: 16 for "Your OTP is 4821", which pack
        // fits into 14 bytes.
        pdu.write(text.length());
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private static byte[] pack(String text) {
        // Rounds 7 bits per character up to whole bytes: 16 characters make 112 bits, and (112 +
        // 7) / 8 = 14.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // Keeps 7 bits of each character, so a character above 127 loses its top bit.
            int c = text.charAt(i) & 0x7F;
            // Puts the character's low bits at its bit offset; the byte cast drops whatever spills
            // past this byte.
            out[bit / 8] |= (byte) (c << (bit % 8));
            // At an offset of 0 or 1 all 7 bits fit in one byte; at a larger offset the rest goes
            // into the next byte. For example, character 2 starts at bit 14, offset 6: its low 2
            // bits end byte 1, and c >> 2 fills the start of byte 2.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return out;
    }
}
