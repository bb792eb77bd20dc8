/*
 * Triple-DES encryption in CBC mode with PKCS5 padding, using the key and IV held by CipherUtil,
 * plus a hex encoder for the result. Callers encrypt a value and then pass the bytes to toHex.
 */
package com.garletra.reverselookup.util;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts cookie values the way CipherUtil decrypts: DESede/CBC with CipherUtil's key and IV.
 */
public class CryptoHelper {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Null input, or a failing cipher, gives an empty array.
     */
    public byte[] encrypt(String value) {
        if (value == null) {
            return new byte[0];
        }
        try {
            // The IV comes from running CipherUtil's stored IV text through
            // PhoneUtils.unscrambleText. Its bytes, like those of the value below, use the
            // platform default charset.
            byte[] ivBytes = PhoneUtils.unscrambleText(CipherUtil.iv).getBytes();
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            SecretKey secretKey = new SecretKeySpec(CipherUtil.key, "DESede");
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            return cipher.doFinal(value.getBytes());
        } catch (Exception e) {
            // Every cipher failure, whether a missing algorithm, a bad key or a bad IV length, is
            // swallowed and gives the same empty result as null input.
            return new byte[0];
        }
    }

    /**
     * Two lower-case hex digits a byte.
     */
    public static String toHex(byte[] bytes) {
        // Each byte becomes exactly two characters, so the capacity is exact.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The masks stop sign extension: byte -1 (0xFF) shifts to -1, masks to 15 and gives
            // "ff", and byte 0x1A gives "1a".
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }
}
