/*
 * Reads the V1 TIMMessage inside a V2TIMMessage through its private timMessage field.
 */
package com.lanrelor.mrdc.teslaimnew.utils;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.lang.reflect.Field;

/**
 * V2 消息转 V1 消息：V2TIMMessage 内部包着一条 V1 的 TIMMessage，通过反射取出。
 */
public class V2V1Utils {

    public static TIMMessage MessageV2ToV1(V2TIMMessage v2TIMMessage) throws NoSuchFieldException, IllegalAccessException {
        // If the SDK class has no such field, NoSuchFieldException goes to the caller.
        Field field = V2TIMMessage.class.getDeclaredField("timMessage");
        field.setAccessible(true);
        return (TIMMessage) field.get(v2TIMMessage);
    }
}
