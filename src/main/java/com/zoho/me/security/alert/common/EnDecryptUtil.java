/*
 * Uses AES-GCM with a 256-bit key taken as the SHA-256 digest of the key string and a random
 * 12-byte IV per call. The output is Base64 of the IV followed by the ciphertext and a 16-byte
 * tag. So 5 UTF-8 plaintext bytes give 12+5+16 = 33 bytes, which is 44 Base64 characters.
 */
package com.zoho.me.security.alert.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Encrypts and decrypts the contact info with the product's own key (Config: endecrypt_file, endecrypt_key): AES-GCM, Base64
public class EnDecryptUtil {

	public static String encrypt(String data, String key) throws Exception {
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
	}

	public static String decrypt(String data, String key) throws Exception {
		byte[] bytes = Base64.getDecoder().decode(data);
		// The IV is read from the first 12 decoded bytes. A wrong key or altered data fails the
		// tag check and throws.
		return new String(getCipher(Cipher.DECRYPT_MODE, key, bytes).doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
	}

	private static Cipher getCipher(int mode, String key, byte[] iv) throws Exception {
		byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv, 0, 12));
		return cipher;
	}
}
