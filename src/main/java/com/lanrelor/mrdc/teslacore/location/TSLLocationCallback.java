/*
 * Receives a location, distance or error result as an untyped map.
 */
package com.lanrelor.mrdc.teslacore.location;

import java.util.Map;

/**
 * 定位结果回调
 */
public interface TSLLocationCallback {
    void onLocationResultCallback(Map data);
}
