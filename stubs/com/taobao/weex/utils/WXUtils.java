// Stand-in for the Weex SDK's value conversion helpers (not served).
package com.taobao.weex.utils;

public class WXUtils {

    public static String getString(Object value, String df) {
        return value == null ? df : value.toString();
    }

    public static Boolean getBoolean(Object value, Boolean df) {
        if (value == null) {
            return df;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String s = value.toString().trim();
        if ("true".equalsIgnoreCase(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s)) {
            return false;
        }
        return df;
    }

    public static int getInt(Object value) {
        return getNumberInt(value, 0);
    }

    public static int getNumberInt(Object value, int df) {
        if (value == null) {
            return df;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return (int) Double.parseDouble(value.toString().trim().replace("px", ""));
        } catch (NumberFormatException e) {
            return df;
        }
    }

    public static float getFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return value == null ? Float.NaN : Float.parseFloat(value.toString().trim().replace("px", ""));
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}
