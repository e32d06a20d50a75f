/*
 * Produces the bind request's sign by AES-encrypting app id, timestamp and nonce with the secret
 * as key, then Base64-encoding the result. The timestamp and nonce are left in statics for the
 * caller to send.
 */
package cn.lanrelor.zjcommon.util.push.tools;

import android.support.annotation.NonNull;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.AES;

import java.security.SecureRandom;

public class AESConfig {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static long timestamp;
    public static String nonce = "";

    public static String getAES() {
        // The timestamp is in seconds. Each call replaces both statics, so they must be read after
        // this call and before the next one.
        timestamp = System.currentTimeMillis() / 1000;
        nonce = getRandom(6);
        byte[] key = PushConfig.secret.getBytes();
        AES aes = SecureUtil.aes(key);
        return aes.encryptBase64(PushConfig.appid + timestamp + nonce);
    }

    /**
     * Builds length SecureRandom decimal digits, e.g. "042917". Leading zeros are kept because the
     * result is a string.
     */
    private static String getRandom(@NonNull int length) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < length; i++) {
            String rand = RANDOM.nextInt(10)+"";
            str.append(rand);
        }
        return str.toString();
    }
}
