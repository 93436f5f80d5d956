/*
 * Computes an HMAC-SHA1 of a string with a secret key and returns it as Base64 text.
 */
package com.elrilix.oss.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMAC_SHA1 {

    /**
     * Base64 of the HMAC-SHA1 of data, keyed with secret, both taken as UTF-8.
     */
    public static String getSignature(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a rejected key becomes an unchecked exception, so callers
            // need no checked handling.
            throw new IllegalStateException(e);
        }
    }
}
