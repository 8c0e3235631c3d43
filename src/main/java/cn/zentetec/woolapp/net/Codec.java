/*
 * Hashes text or bytes with MD5 into 32 lower-case hex digits; encode first takes the text's UTF-8
 * bytes.
 */
package cn.zentetec.woolapp.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Digests for identifiers and upload checks: lower-case hex MD5.
 */
public class Codec {

    public static String encode(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte into 0 to 255, so -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
