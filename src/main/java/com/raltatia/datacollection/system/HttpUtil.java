/*
 * Small HTTP helpers. They cover a HEAD probe that returns the status code, HMAC-SHA256 signing of
 * a request body into okhttp headers, and a 2xx check.
 */
package com.raltatia.datacollection.system;

import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HttpUtil {
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Returns -1 for a URL that URLUtil rejects or for any I/O or runtime error; otherwise it
     * returns the status code. Connect and read each time out after 1000 ms.
     */
    public static int pingUrl(String url) {
        if (!URLUtil.isValidUrl(url))
            return -1;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            // HEAD asks only for headers, so no response body is transferred.
            connection.setRequestMethod("HEAD");

            return connection.getResponseCode();
        } catch (RuntimeException | IOException ignored) {
            return -1;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The signature must cover exactly the bytes that will be sent as the body. If computeHmac
     * fails, X-hmac is sent with an empty value.
     */
    public static void addHmacHeader(byte[] jsonBytes, okhttp3.Request.Builder request, String secret) {
        String hmac = computeHmac(jsonBytes, secret);
        request.addHeader("X-hmac", hmac);

        request.addHeader("X-hmac-version", "2");
    }

    public static String computeHmac(byte[] jsonBytes, String secret) {
        try {
            Mac sha256HMAC = Mac.getInstance("HmacSHA256");
            // The secret is UTF-8 encoded to form the HMAC key.
            byte[] secretBytes = okio.ByteString.encodeUtf8(secret).toByteArray();
            SecretKeySpec secretKey = new SecretKeySpec(secretBytes, "HmacSHA256");
            sha256HMAC.init(secretKey);

            byte[] mac = sha256HMAC.doFinal(jsonBytes);
            // The 32-byte SHA-256 MAC is turned into hex text by Util.toHex.
            char[] hexed = Util.toHex(mac);
            return new String(hexed);
        } catch (NoSuchAlgorithmException | InvalidKeyException ignored) {

        }
        return "";
    }

    /**
     * For example, 204 counts as success, while 301 and pingUrl's failure value -1 do not.
     */
    public static boolean isSuccessCode(int code) {
        return (code >= 200) && (code < 300);
    }
}
