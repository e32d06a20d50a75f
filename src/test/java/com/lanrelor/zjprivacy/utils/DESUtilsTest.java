/*
 * Checks that DESUtils.encrypt gives Base64 text which the JCE "DES" cipher, keyed with the same
 * 8-byte UTF-8 key, decrypts back to the plain text.
 */
package com.lanrelor.zjprivacy.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DESUtils encrypts with the given key, as DES/Base64 that the key decrypts again. */
@RunWith(RobolectricTestRunner.class)
public class DESUtilsTest {
    @Test
    public void encryptIsDesUnderTheGivenKey() throws Exception {
        String cipherText = DESUtils.encrypt("appid=1&version=2", "12345678");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("12345678".getBytes("UTF-8"))));
        // Flag 0 is Base64.DEFAULT; the default "DES" transformation must match the one encrypt
        // uses, or doFinal fails or returns different bytes.
        byte[] plain = cipher.doFinal(Base64.decode(cipherText, 0));
        assertEquals("appid=1&version=2", new String(plain, "UTF-8"));
    }
}
