// Stand-in for the Weex SDK's web socket adapter factory interface (not served).
package com.taobao.weex.appfram.websocket;

public interface IWebSocketAdapterFactory {
    IWebSocketAdapter createWebSocketAdapter();
}
