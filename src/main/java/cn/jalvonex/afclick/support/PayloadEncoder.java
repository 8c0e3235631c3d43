package cn.jalvonex.afclick.support;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The report body: AES-128 (ECB, PKCS5 padding) of the data under the 16-byte key, then Base64
 * without line breaks. No data gives an empty body.
 */
public class PayloadEncoder {

    public static String encode(String key, byte[] data) throws Exception {
        if (data == null) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }
}
