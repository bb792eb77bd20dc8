/*
 * Decrypts Base64 text with triple DES in CBC mode with PKCS5 padding. It uses the shared static
 * key and an IV built from the iv bytes through PhoneUtils.unscrambleText. decryptBytes only turns
 * a byte array into a String and hands it to decrypt.
 */
package com.garletra.reverselookup.util;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
	public static byte[] iv = new byte[] {
        116, 97, 105, 108, 115, 106, 122, 120
    };
	// 24-byte DESede key; set the real key here
	public static byte[] key = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

	public static String decrypt(String value) {
		String plain = "";
		
		// Input that PhoneUtils.isNull rejects yields an empty string without any cipher work.
		if (PhoneUtils.isNull(value)) {
			return "";
		} else {
			try {
				String ivString = PhoneUtils.unscrambleText(iv);
				// The IV must come out as 8 bytes, the DESede block size, or init throws and the
				// catch takes over.
				byte[] ivBytes = ivString.getBytes();
				byte[] encrypted = Base64.decode(value, Base64.DEFAULT);
				Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
	        	SecretKey secretKey = new SecretKeySpec(key, "DESede");
	        	AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
	        	cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
	        	byte[] decodedBytes = cipher.doFinal(encrypted);
	        	plain = new String(decodedBytes);
	        } catch (Exception e) {
	        	plain = e.getMessage();
			}
		}
		
    	return plain;

	}
	
	public static String decryptBytes(byte[] bytes) {
		// Bytes become characters through the platform default charset before Base64 decoding.
		String value = new String(bytes);
		return decrypt(value);
	}
}
