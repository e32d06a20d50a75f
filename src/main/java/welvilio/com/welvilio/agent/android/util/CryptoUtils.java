/*
 * Encrypts and decrypts byte blocks with AES in CBC mode; both directions derive the key the same
 * way, and the layout encrypt produces is the one decrypt expects.
 */
package welvilio.com.welvilio.agent.android.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts upload bodies with the agent's key: AES-128/CBC keyed by the MD5 of the key text, the
 * random IV ahead of the cipher text.
 */
public final class CryptoUtils
{
  private static Cipher cipher(int mode, String key, byte[] iv) throws Exception
  {
    // MD5 yields 16 bytes, which makes this an AES-128 key whatever the length of the key text.
    byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
    return cipher;
  }

  public static byte[] encrypt(byte[] data, String key) throws Exception
  {
    byte[] iv = new byte[16];
    new SecureRandom().nextBytes(iv);
    byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
    // A fresh random IV per call makes equal inputs encrypt differently. For example, 20 data
    // bytes pad to 32, giving 48 bytes in all.
    byte[] result = new byte[16 + body.length];
    System.arraycopy(iv, 0, result, 0, 16);
    System.arraycopy(body, 0, result, 16, body.length);
    return result;
  }

  public static byte[] decrypt(byte[] data, String key) throws Exception
  {
    byte[] iv = new byte[16];
    System.arraycopy(data, 0, iv, 0, 16);
    return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data, 16, data.length - 16);
  }
}
