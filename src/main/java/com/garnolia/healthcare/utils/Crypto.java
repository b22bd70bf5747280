/*
 * Encrypts and decrypts strings with a symmetric javax.crypto cipher, using Base64 text for the
 * encrypted form. The one-argument methods lazily load the key and transformation strings from app
 * resources and pass them to the three-argument overloads. Those overloads split the
 * transformation, build the key and cipher, and run one doFinal. Failures in the checked crypto
 * and encoding calls are printed and turned into a null result.
 */
package com.garnolia.healthcare.utils;

import android.util.Base64;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.H2Application;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    /**
     * Shared by every call and filled only by init, from the first 16 bytes at most of the key
     * string; positions past a shorter key keep their initial bytes.
     */
    private static byte[] IV = new byte[16];
    private static String algorithm;
    private static String securityKey;

    /**
     * Each value is loaded once and then cached in its static field.
     */
    private static void init() {
        if(securityKey == null) {
            securityKey = H2Application.getInstance().getString(R.string.crypto_securityKey);
            byte[] tmp = securityKey.getBytes();
            System.arraycopy(tmp, 0, IV, 0, tmp.length > IV.length ? IV.length : tmp.length);
        }
        if(algorithm == null) {
            algorithm = H2Application.getInstance().getString(R.string.crypto_algorithm);
        }
    }

    public static String encryptString(String msg) {
        init();
        return encryptString(securityKey, algorithm, msg);
    }
    public static String decryptString(String msg) {
        init();
        return decryptString(securityKey, algorithm, msg);
    }

    public static String encryptString(String password, String algorithm, String message) {
        StringTokenizer st = new StringTokenizer(algorithm, "/");
        // The part before the first slash names the key algorithm for SecretKeySpec, while
        // Cipher.getInstance gets the full transformation string.
        String mAlgorithm = st.nextToken();
        // Key bytes use the platform default charset; a key length the cipher rejects raises
        // InvalidKeyException and so gives a null result.
        byte[] keyData = password.getBytes();
        SecretKey secretKey = new SecretKeySpec(keyData, mAlgorithm);
        try {
            Cipher c = Cipher.getInstance(algorithm);
            c.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));
            byte[] encrypted = c.doFinal(message.getBytes("UTF-8"));
            // Base64 flag 0 is DEFAULT, which wraps long output with newlines; decoding with the
            // same flag reverses it.
            return new String(Base64.encode(encrypted, 0));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptString(String password, String algorithm, String encrypted) {
        StringTokenizer st = new StringTokenizer(algorithm, "/");
        String mAlgorithm = st.nextToken();
        byte[] keyData = password.getBytes();
        SecretKey secretKey = new SecretKeySpec(keyData, mAlgorithm);
        try {
            Cipher c = Cipher.getInstance(algorithm);
            c.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
            // Expects the Base64 form produced by encryptString; bad padding or a wrong key ends
            // in the catch and returns null.
            byte[] byteStr = Base64.decode(encrypted.getBytes(), 0);
            return new String(c.doFinal(byteStr),"UTF-8");
        } catch (NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
