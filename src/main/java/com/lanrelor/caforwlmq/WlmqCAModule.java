package com.lanrelor.caforwlmq;

import com.taobao.weex.common.WXModule;

/**
 * Weex 模块 "tsl-wlmqca"（WXApplication 注册）。JS 调用的方法未知，故此模块没有 @JSMethod。
 */
public class WlmqCAModule extends WXModule {
}
