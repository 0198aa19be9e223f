/*
 * Reverses the settings encryption: the Base64 text is split into its IV and its cipher text,
 * decrypted with the fixed key, and any failure at all is folded into an empty result.
 */
package com.nathnetwork.btv.encryption;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The profile's server, username and password are stored encrypted by the login part (not in these
 * files): Base64 of a 16-byte IV followed by the AES/CBC/PKCS5Padding cipher text, under KEY.
 */
public class Encrypt {

    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * AES takes only a 16, 24 or 32 byte key; the tests encrypt with this same constant through
     * SearchScreens.putEncrypted.
     */
    public static final byte[] KEY = "s3arch-pr0f1le-k".getBytes(StandardCharsets.UTF_8);

    /**
     * Returns the plain text, or "" for text that is empty or does not decrypt.
     */
    public static String decrypt(String text) {
        try {
            byte[] data = Base64.getDecoder().decode(text);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                    new IvParameterSpec(Arrays.copyOf(data, 16)));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Null, empty or malformed Base64, a wrong key and bad padding all land here, so
            // callers cannot tell them from an empty stored value; movieUrlRules relies on this.
            return "";
        }
    }
}
