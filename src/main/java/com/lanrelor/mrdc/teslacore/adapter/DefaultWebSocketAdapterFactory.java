/*
 * Supplies Weex with WebSocket adapters, creating a new DefaultWebSocketAdapter on every request
 * instead of sharing one.
 */
package com.lanrelor.mrdc.teslacore.adapter;

import com.taobao.weex.appfram.websocket.IWebSocketAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;

public class DefaultWebSocketAdapterFactory implements IWebSocketAdapterFactory {
    @Override
    public IWebSocketAdapter createWebSocketAdapter() {
        return new DefaultWebSocketAdapter();
    }
}
