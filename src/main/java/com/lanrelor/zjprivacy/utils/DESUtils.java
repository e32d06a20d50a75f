/*
 * Encrypts UTF-8 text with DES, under either a built-in default key or a given one, and returns
 * the ciphertext as Base64. The key string's UTF-8 bytes feed DESKeySpec, which uses the first
 * eight bytes and throws if fewer are given. The cipher uses the provider's default mode and
 * padding for "DES".
 */
package com.lanrelor.zjprivacy.utils;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密 解密
 */
public class DESUtils {
    //默认密码
    private static final String   DEFAULT_KEY    = "DES_KEY_PLACEHOLDER";
    private static final String   DES           = "DES";
    private static final String   ENCODE        = "UTF-8";
    /**
     * 加密
     */
    public static String encrypt(String data) throws Exception {
        return encrypt(data, DEFAULT_KEY);
    }
    /**
     * 加密
     */
    public static String encrypt(String data, String key) throws Exception {
        byte[] bt = encrypt(data.getBytes(ENCODE), key.getBytes(ENCODE));
        // Flag 0 is Base64.DEFAULT, which inserts line breaks into longer output. The Base64 bytes
        // are then turned back into a String.
        return new String(Base64.encode(bt,0));
    }
    /**
     * 加密
     */
    private static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密钥工厂，然后用它把DESKeySpec对象转换成SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance(DES);
        // 用密钥初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
        return cipher.doFinal(data);
    }
    /**
     * 解密
     */
    private static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密钥工厂，然后用它把DESKeySpec对象转换成SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(DES);
        // 用密钥初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        // Reverses the byte-level encrypt above. doFinal throws if the data was not produced under
        // the same key, mode and padding.
        return cipher.doFinal(data);
    }
}
