// Stand-in for com.sky.testlibray.Afd, a library that is not served here. goj(..) returns two comma-joined
// parts computed from its input: an MD5 hash of the input with the time, and that time in seconds.
package com.sky.testlibray;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Afd {

    public static String goj(String source) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return md5(source + time) + "," + time;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
