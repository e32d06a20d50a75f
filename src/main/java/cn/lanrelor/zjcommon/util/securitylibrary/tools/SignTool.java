/*
 * Computes hex digests of the signing certificates of the app's own package. getSingInfo takes
 * every signature from getSignatures and hashes each one with the chosen algorithm through
 * getSignatureString. getSignature and getSign hash only the first non-null certificate with
 * MD5(byte[]), and onCheckSign compares that result to an expected key. Every digest string is
 * lowercase hex.
 */
package cn.lanrelor.zjcommon.util.securitylibrary.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * @Description: 签名校验工具类
 */

public class SignTool {
    //签名算法MD5
    public static final String MD5 = "MD5";
    //签名算法SHA1
    public static final String SHA1 = "SHA1";
    //签名算法SHA256
    public static final String SHA256 = "SHA256";

    /**
     * 获取签名信息
     *
     * @param type    获取类型
     */
    public static ArrayList<String> getSingInfo(Context context, String type) {
        // A null or empty type falls back to SHA1. An unrecognized type adds "error!" for each
        // signature.
        type = TextUtils.isEmpty(type) ? SHA1 : type;
        ArrayList<String> signInfos = new ArrayList<>();
        try {
            // If the package is not found, getSignatures returns null, the loop throws, the
            // exception is caught, and the list comes back empty.
            Signature[] signatures = getSignatures(context, getPackageName(context));
            for (Signature signature : signatures) {
                String sign = "error!";
                if (MD5.equals(type)) {
                    sign = getSignatureString(signature, MD5);
                } else if (SHA1.equals(type)) {
                    sign = getSignatureString(signature, SHA1);
                } else if (SHA256.equals(type)) {
                    sign = getSignatureString(signature, SHA256);
                }
                signInfos.add(sign);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signInfos;
    }


    /**
     * 获取应用签名
     */
    public static Signature[] getSignatures(Context context, String pkgName) {
        // 通过包管理器获得指定包名包含签名的包信息
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 将签名字符串转换成需要的字符串格式
     */
    public static String getSignatureString(Signature signature, String type) {
        byte[] sig = signature.toByteArray();
        String result = "error!";
        MessageDigest msgDigest = null;
        try {
            // An algorithm name the platform does not support throws NoSuchAlgorithmException, and
            // "error!" is returned.
            msgDigest = MessageDigest.getInstance(type);
            if (msgDigest != null) {
                byte[] digest = msgDigest.digest(sig);
                StringBuilder hexString = new StringBuilder();
                // 字节数组转换为16进制字符串
                for (byte aDigest : digest) {
                    // Adding 0x0100 always gives 0x100 to 0x1FF, a three-digit hex value, and
                    // substring(1, 3) keeps the low two digits. For example, byte 0x0A gives
                    // 0x10A, "10a" and then "0a", and byte -1 gives 0x1FF and then "ff".
                    hexString.append(Integer.toHexString(0x0100 + (aDigest & 0x00FF)).substring(1, 3));
                }
                result = hexString.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 签名校验
     */
    public static boolean onCheckSign(Activity activity, String key) {
        String sign = getSignature(activity);
        // The key is lowercased to match the lowercase digest. A failed lookup gives "", which
        // matches only an empty key.
        return sign != null && sign.equals(key.toLowerCase());
    }

    /**
     * 获取签名
     */
    public static String getSignature(Context context) {
        String sign = getSign(context, getPackageName(context));
        return sign;
    }

    /**
     * 获得包名
     */
    public static String getPackageName(Context context) {
        return context.getApplicationInfo().packageName;
    }

    public static String getSign(Context context, String pkgName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            byte[] cert = null;
            // The first certificate whose byte array is non-null is the one that gets hashed.
            for (int j = 0; j < packageInfo.signatures.length; j++) {
                cert = packageInfo.signatures[j].toByteArray();
                if (cert != null) {
                    break;
                }
            }
            String md5value = MD5(cert);
            return md5value;
        } catch (Exception e) {
            // ignore it
        }
        // Any failure while reading the package returns an empty string, not null.
        return "";
    }

    public static String MD5(String pwd) {
        try {
            // getBytes uses the platform default charset. A null pwd throws inside the try and
            // returns null.
            byte[] data = pwd.getBytes();
            return MD5(data);
        } catch (Exception e) {
            // ignore it
        }
        return null;
    }

    public static String MD5(byte[] data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            byte[] messageDigest = md5.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String t = Integer.toHexString(0xFF & messageDigest[i]);
                // toHexString gives one digit for values below 16, so a 0 is added in front. For
                // example, 0x05 becomes "05", which keeps an MD5 result at 32 characters.
                if (t.length() < 2) hexString.append(0);
                hexString.append(t);
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null; // ignore
        }
    }

}
