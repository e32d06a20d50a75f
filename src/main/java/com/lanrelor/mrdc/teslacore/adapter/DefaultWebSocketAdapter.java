/*
 * Bridges Weex's websocket module to OkHttp. connect opens a socket and forwards its open,
 * message, close and failure callbacks to the Weex listener, while send, close and destroy act on
 * the socket from the latest connect. Each connect builds a new OkHttpClient and replaces the
 * stored socket and listener.
 */
package com.lanrelor.mrdc.teslacore.adapter;

import android.text.TextUtils;

import com.taobao.weex.appfram.websocket.IWebSocketAdapter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Weex websocket 模块的 OkHttp 实现
 */
public class DefaultWebSocketAdapter implements IWebSocketAdapter {

    private WebSocket webSocket;
    private EventListener eventListener;

    @Override
    public void connect(String url, String protocol, EventListener listener) {
        this.eventListener = listener;
        Request.Builder builder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(protocol)) {
            // The subprotocol is added to the handshake only when one is given.
            builder.addHeader("Sec-WebSocket-Protocol", protocol);
        }
        webSocket = new OkHttpClient().newWebSocket(builder.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                eventListener.onOpen();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                eventListener.onMessage(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the server's close frame with the same code and reason lets OkHttp
                // finish the close handshake and then call onClosed.
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // Weex's wasClean flag is always reported as true here.
                eventListener.onClose(code, reason, true);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // A failure goes only to onError, never to onClose, with the exception message,
                // which may be null.
                eventListener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void send(String data) {
        // After destroy the socket is null, so the data is dropped and an error is reported if a
        // listener was set.
        if (webSocket != null) {
            webSocket.send(data);
        } else if (eventListener != null) {
            eventListener.onError("WebSocket is not ready");
        }
    }

    @Override
    public void close(int code, String reason) {
        if (webSocket != null) {
            webSocket.close(code, reason);
        }
    }

    @Override
    public void destroy() {
        if (webSocket != null) {
            // cancel drops the connection at once without a close handshake, and nulling the field
            // makes later sends report an error.
            webSocket.cancel();
            webSocket = null;
        }
    }
}
