/*
 * Two helpers: one reads a field by reflection, walking up the class chain, and the other orders
 * dotted version strings.
 */
package com.lanrelor.mrdc.teslacore.util;

import java.lang.reflect.Field;

/**
 * 通用工具类
 */
public class CommonUtils {

    /**
     * 反射读取对象的字段值（含父类中的私有字段），找不到时返回null
     * @param target 对象
     * @param fieldName 字段名
     * @return 字段值
     */
    public static Object getFieldValue(Object target, String fieldName) {
        // target must be non-null; the nearest declaration wins, so a subclass field hides a
        // same-named field in a superclass.
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 按点分段比较版本号，两段都是数字时按数值比较（1.10 比 1.9 新）；没有记录的版本(stored为null)比任何版本都旧
     * @return 大于0表示current更新，0表示相同，小于0表示current更旧
     */
    public static int compareVersion(String current, String stored) {
        if (stored == null) {
            return 1;
        }
        String[] a = current.split("\\."), b = stored.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing segments count as 0, so 1.2 and 1.2.0 compare equal.
            String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
            // If either segment is not all digits, plain string order is used; the return value is
            // then the raw compareTo difference rather than only -1, 0 or 1.
            int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
