package com.ixderex.mp3.android.utils.cipher;

import com.ixderex.mp3.android.utils.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the log texts stored on the device: the 128-bit key is the MD5 of the key text; the
 * random IV and the cipher text are carried together as Base64.
 */
public class AESCipher {

    /**
     * Null for null text or when the cipher fails.
     */
    public static String encodeString(String key, String plain) {
        if (plain == null) {
            return null;
        }
        try {
            // A fresh random IV on every call means the same text and key give different output
            // each time.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            // PKCS5 padding rounds up to 16-byte blocks. A 5-byte text gives 16 cipher bytes, and
            // with the IV that makes 32 bytes, or 44 Base64 characters.
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes("UTF-8"));
            // The layout is 16 IV bytes followed by the cipher text, and decodeString depends on
            // this order.
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encode(out);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null for null text, or when it cannot be decoded under this key.
     */
    public static String decodeString(String key, String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encoded);
            // The first 16 bytes are the IV. Input shorter than 16 bytes fails in doFinal, and a
            // wrong key usually fails the padding check; both give null.
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // MD5 always yields 16 bytes, so the key is AES-128 whatever the length of the key text. A
        // null key throws, which the callers turn into null.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
