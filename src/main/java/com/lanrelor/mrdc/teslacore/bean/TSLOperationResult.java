/*
 * Pairs a boolean outcome with a HashMap of details, either passed in whole or built from a single
 * message.
 */
package com.lanrelor.mrdc.teslacore.bean;

import java.util.HashMap;

/**
 * 操作结果回调类
 */
public class TSLOperationResult {
    /**
     * 操作结果：true or false
     */
    public boolean result;
    /**
     * 回调信息
     */
    public HashMap map;

    public TSLOperationResult(boolean result, HashMap map) {
        this.result = result;
        this.map = map;
    }

    public TSLOperationResult(boolean result, String errMsg) {
        this.result = result;
        HashMap map = new HashMap();
        // A null message is still stored under "errMsg".
        map.put("errMsg", errMsg);
        this.map = map;
    }
}
