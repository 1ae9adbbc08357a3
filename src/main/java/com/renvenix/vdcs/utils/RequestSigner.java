/*
 * Produces request signatures as the Base64 HMAC-SHA256 of task, timestamp and session id, keyed
 * by the UTF-8 bytes of a caller-given key. Construction also builds an RSA public key from the
 * Base64 modulus and exponent below, so a malformed value makes the constructor throw
 * InvalidKeySpecException. signRequest keeps no state between calls, so one instance can sign any
 * number of requests.
 */
package com.renvenix.vdcs.utils;

import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSigner {

    private static String TAG = "@RSA";

    public RequestSigner() throws NoSuchAlgorithmException, InvalidKeySpecException {

        loadKey();
    }

    /**
     * The signed text is task:timming:sessionId, not parameter order. For task "A", session "S" and
     * timming "T" it is "A:T:S". The output is Base64 with NO_WRAP, so it has no newlines. An
     * unknown algorithm or a rejected key gives null.
     */
    private String computeHmac(String key, String task, String sessionId, String timming, String type) {

        // A null key throws on getBytes, and an empty key is rejected by SecretKeySpec with
        // IllegalArgumentException; neither is caught here.
        try {
            String dataToSign = String.format("%s:%s:%s", task, timming, sessionId);
            byte[] byteKey = key.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance(type);
            SecretKeySpec keySpec = new SecretKeySpec(byteKey, type);
            mac.init(keySpec);
            byte[] result = mac.doFinal(dataToSign.getBytes(StandardCharsets.UTF_8));

            return encodeBase64(result, Base64.NO_WRAP);

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage());
        } catch (InvalidKeyException e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    private void loadKey() throws NoSuchAlgorithmException, InvalidKeySpecException {

        buildPublicKey();

    }

    private String encodeBase64(byte[] bytes, int flag) {

        return Base64.encodeToString(bytes, flag);
    }

    /**
     * Both parts are read as unsigned big-endian magnitudes (signum 1), so a leading byte with the
     * high bit set can't make the modulus negative.
     */
    private PublicKey buildPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {

        String encodedModulus = "100OurC9KGkWATcB32vPB5PstJGG9jjelZUcF8PiA2QhMd6YC18S8AlvKkUwTN1pVwkFUodQxE6Hg/huWdck8vRHLeRcV4KePd/kFlpkfwU/XxyYvzJYUbH5W6chan8A0apzqp/3UfHfoL6Yw9jCeYEKgaUHWokR7QDGEtY5AWfewDrCKWABXaw/8w3u53nVsWZOlx3qcwOKWZIeqlMXgWKqWKQh7uqBR9hCebna0BvKRxzF8Fo+LX9Js/A/ZKuhTsXolpY3TjPMKst2UXTFVpKrxgStQVEKGG4ca5wHMs5jQxtcYhKOOX192ncnToaU8M4vLYyqFuZZtGicjplbrQ==";
        String encodedExponent = "AQAB";

        byte[] modulusBytes = Base64.decode(encodedModulus, Base64.DEFAULT);
        byte[] exponentBytes = Base64.decode(encodedExponent, Base64.DEFAULT);

        BigInteger modulus = new BigInteger(1, modulusBytes);
        BigInteger publicExponent = new BigInteger(1, exponentBytes);

        RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(rsaPublicKeySpec);
        return publicKey;
    }


    /**
     * Fixes the algorithm to HmacSHA256, so a signature is 32 MAC bytes, which encode to 44 Base64
     * characters.
     */
    public String signRequest(String key, String task, String sessionId, String timming) {

        return computeHmac(key, task, sessionId, timming, "HmacSHA256");
    }
}
