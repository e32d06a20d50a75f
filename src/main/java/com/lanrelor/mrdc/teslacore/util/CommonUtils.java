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
}
