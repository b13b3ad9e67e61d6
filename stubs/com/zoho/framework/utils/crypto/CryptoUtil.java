// Stand-in for the product framework's CryptoUtil (com.zoho.framework, not available): AES-GCM encryption of text to
// Base64 and back, with a key of the stand-in's own for each mode.
package com.zoho.framework.utils.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static String encrypt(String data, int mode) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, mode, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + encrypted.length).put(iv).put(encrypted).array());
    }

    public static String decrypt(String data, int mode) throws GeneralSecurityException {
        byte[] bytes = Base64.getDecoder().decode(data);
        return new String(cipher(Cipher.DECRYPT_MODE, mode, bytes).doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int cipherMode, int mode, byte[] iv) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(("CryptoUtil stand-in key " + mode).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(cipherMode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv, 0, 12));
        return cipher;
    }
}
