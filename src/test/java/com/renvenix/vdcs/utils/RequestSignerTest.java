/*
 * Checks that RequestSigner.signRequest returns the Base64 HMAC-SHA256 of the task name, timestamp
 * and session id joined by colons. The expected value is computed separately with the JDK Mac and
 * Android's Base64, which Robolectric supplies on the JVM.
 */
package com.renvenix.vdcs.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

    @Test
    public void signsTaskTimingAndSessionWithHmacSha256() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.encodeToString(
                mac.doFinal("GetSocietyList:1700000000:abc-123".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);

        // Arguments go key, task, session, timestamp, yet the signed string puts the timestamp
        // before the session.
        String signature = new RequestSigner().signRequest("secret", "GetSocietyList", "abc-123", "1700000000");

        assertEquals(expected, signature);
        assertEquals(-1, signature.indexOf('\n'));
    }
}
