// Stand-in for crypto.core.aes.codec.util.CryptoUtil: AES encryption of a text with a text key, giving
// text that can go into a URL as it is.
package crypto.core.aes.codec.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
    private CryptoUtil() {
    }

    /**
     * AES-128 (ECB, PKCS#5 padding) of the UTF-8 text. The key is the first 16 bytes of the key
     * text's SHA-256, so any key text works. The result is lower-case hex.
     */
    public static String encrypt(String plain, String key) throws Exception {
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(out.length * 2);
        for (byte b : out) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
