/*
 * Turns a seed string and a text into an uppercase hex string of AES ciphertext, and turns that
 * hex back into the text. Both directions derive the same 16-byte key by hashing the seed's bytes
 * with MD5. Each then builds a Cipher from the bare "AES" transformation, so both sides use the
 * same provider-default mode and padding. Hex is the carrier form: encrypt ends in toHex and
 * decrypt starts with fromHex. Text becomes bytes and back through the platform default charset,
 * so both calls depend on the same default.
 */
package com.jaltebex.save;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
    /**
     * Encrypts a string with AES, keyed by the MD5 digest of the seed, and returns it as hex.
     */
    public static String encrypt(String seed,
                                 String cleartext) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] rawKey = deriveKey(seed.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }

    /**
     * Writes two characters per byte, high nibble first, so the result is twice as long as the
     * input; a null array gives an empty string rather than an exception.
     */
    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        String HEX = "0123456789ABCDEF";
        // The mask after the shift removes the sign bits of negative bytes: for (byte) 0xA7, b >>
        // 4 is -6, and -6 & 0x0f is 10, so 'A' then '7' are written.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    public static byte[] fromHex(String hex) {
        // An odd-length string drops its last character, and a pair that is not hex throws
        // NumberFormatException; Integer.valueOf("FF", 16) is 255, and byteValue() wraps it to -1.
        byte[] binary = new byte[hex.length() / 2];
        for (int i = 0; i < binary.length; i++) {
            binary[i]=(Integer.valueOf(hex.substring(2*i, 2*i+2),16).byteValue());
        }
        return binary;
    }



    private static byte[] encrypt(byte[] key,
                                  byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    /**
     * Decrypts a hex string produced by encrypt with the same seed.
     */
    public static String decrypt(String seed, String encrypted)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] rawKey = deriveKey(seed.getBytes());
        byte[] enc = fromHex(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }

    /**
     * The MD5 digest is always 16 bytes, so the key returned here is always a 16-byte AES key for
     * the same seed.
     */
    private static byte[] deriveKey(byte[] seed) throws NoSuchAlgorithmException {
        MessageDigest md= MessageDigest.getInstance("MD5");
        byte[] digest= md.digest(seed);
        SecretKeySpec key = new SecretKeySpec(digest,"AES");
        return key.getEncoded();
    }


    private static byte[] decrypt(byte[] key,
                                  byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

}
