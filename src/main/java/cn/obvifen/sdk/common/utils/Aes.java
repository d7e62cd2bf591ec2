/*
 * Static AES helper. The static block builds one encrypting and one decrypting Cipher from the
 * ASCII bytes of the key string. Encrypt and Decrypt run doFinal on a whole byte array and report
 * any failure as null instead of throwing.
 */
package cn.obvifen.sdk.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具类
 */
public class Aes {
    public static String ENCRYPT = "en";
    public static String DECRYPT = "de";
    private static Cipher encrypt;
    private static Cipher decrypt;
    private static String key="REPLACE_WITH_KEY";

    static {
        try {
            byte[] raw = key.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher en_cipher = Cipher.getInstance("AES");
            en_cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypt = en_cipher;

            Cipher de_cipher = Cipher.getInstance("AES");
            de_cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            decrypt = de_cipher;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on any failure, such as wrongly padded or mis-sized input, a null array or
     * ciphers that never initialised.
     */
    public static byte[] Decrypt(byte[] sSrc) {// 解密
        try {
            return decrypt.doFinal(sSrc);
        } catch (Exception ex) {
            return null;
        }
    }

    public static byte[] Encrypt(byte[] ssrc) {// 加密
        try {
            return encrypt.doFinal(ssrc);
        } catch (Exception e) {
            return null;
        }
    }
}
