package com.mitatra.letsplan.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 256-bit key, the SHA-256 of the given key string. The cipher text
 * is Base64 (no line breaks) of a random 16-byte IV followed by the encrypted bytes.
 */
public class AesCipher {
    private static final String CIPHER_NAME = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String data;

    private AesCipher(String data){
        this.data = data;
    }

    /**
     * The Base64 cipher text after encrypt, the plain text after decrypt.
     */
    public String getData(){
        return data;
    }

    /**
     * Throws IllegalStateException only when the platform lacks AES or SHA-256.
     */
    public static AesCipher encrypt(String secretKey, String plainText){
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER_NAME);
            cipher.init(Cipher.ENCRYPT_MODE, makeKey(secretKey), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));
            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return new AesCipher(Base64.encodeToString(result, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text that is not Base64, too short, or made with another key gives an empty string, never
     * null.
     */
    public static AesCipher decrypt(String secretKey, String cipherText){
        try {
            byte[] input = Base64.decode(cipherText, Base64.DEFAULT);
            if (input.length < IV_LENGTH * 2 || input.length % IV_LENGTH != 0) {
                return new AesCipher("");
            }
            Cipher cipher = Cipher.getInstance(CIPHER_NAME);
            cipher.init(Cipher.DECRYPT_MODE, makeKey(secretKey), new IvParameterSpec(input, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
            return new AesCipher(new String(decrypted, UTF_8));
        } catch (Exception e) {
            return new AesCipher("");
        }
    }

    private static SecretKeySpec makeKey(String secretKey) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
