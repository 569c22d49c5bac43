/*
 * Wraps an OkHttp WebSocket to one server URL, passes its events to a WebSocketCallback, and
 * reconnects automatically after failures. The constructor connects at once through init. When the
 * listener reports a failure on the current socket, reconnect closes it and schedules a new init
 * on the Handler after five seconds. After four unanswered retries it reports a final failure
 * instead. The synchronized methods and the onFailure block share this object's lock and the
 * mWebSocket identity.
 */
package com.zhouyou.http.websocket;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * WebSocket 连接
 */
public class WebSocketHelper {
    private OkHttpClient client;
    /**
     * Holds the newest socket; onFailure compares against it to ignore failures from sockets
     * already closed or replaced.
     */
    private WebSocket mWebSocket;
    /**
     * Built with no Looper argument, so it binds to the constructing thread's Looper, and retry
     * runnables run on that thread.
     */
    private Handler mHandler = new Handler();
    private WebSocketCallback callback;
    private String serverUrl;
    /**
     * Number of retries started since the last successful open: retries run while it is 0 to 3, so
     * the fifth consecutive failure, seeing 4, gives up.
     */
    private int connectCount = 0;
    // 通道事件监听器
    private WebSocketListener listener = new WebSocketListener() {

        // 创建连接成功
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            mWebSocket = webSocket;
            // A successful open restores the full budget of four retries.
            connectCount = 0;
            if(null != callback) {

                callback.onOpen(mWebSocket);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            if(null != callback) {

                callback.onMessage(text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            if(null != callback) {

                callback.onMessage(bytes);
            }
        }

        // 服务器即将关闭连接
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            if(null != callback) {

                callback.onClosing(reason);
            }
        }

        // 连接已经关闭
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            if(null != callback) {

                callback.onClosed(reason);
            }
        }

        // 连接失败，尝试重连
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            if (null != t) {
                Log.e("WebSocketHelper","onFailure: ======" + t.toString());
            }
            // Same monitor as init and closeWebSocket, so a failure check cannot interleave with a
            // reconnect or a close.
            synchronized (WebSocketHelper.this) {
                // 已主动关闭或已被替换的连接不再重连
                if (webSocket != mWebSocket) {
                    return;
                }
                reconnect();
            }
        }
    };

    /**
     * Connection starts inside the constructor; an empty or null URL leaves no client or socket,
     * so no events ever arrive.
     */
    public WebSocketHelper(String ws, WebSocketCallback callback){
        this.callback = callback;
        this.serverUrl = ws;
        init();
    }

    private synchronized void init() {
        if (TextUtils.isEmpty(serverUrl)) {
            return;
        }

        // A fresh client per attempt, with 5-second timeouts, and pings every 5 seconds so a dead
        // link surfaces as onFailure.
        client = new OkHttpClient.Builder()
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .pingInterval(5, TimeUnit.SECONDS)
                .build();

        // 创建WebSocket
        Request request = new Request.Builder().url(serverUrl).build();
        // Returns before the handshake completes; success or failure arrives later through the
        // listener.
        mWebSocket = client.newWebSocket(request, listener);
    }

    private void reconnect() {
        // Closing first nulls mWebSocket, so late failures from the old socket no longer match and
        // cannot start a second retry chain.
        closeWebSocket();
        if (connectCount > 3) {
            if(null != callback) {
                callback.onFailure("弹幕已断开连接");
            }
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The count rises only when a retry actually starts; onOpen resets it
                // after a successful open.
                connectCount++;
                if(null != callback) {
                    callback.onReconnect();
                }
                init();
            }
        }, 5 * 1000);
    }

    public synchronized void closeWebSocket() {
        // mWebSocket is set as soon as a connection starts, so a pending connection is cancelled
        // too, and pending retries are dropped.
        mHandler.removeCallbacksAndMessages(null);
        if (null != mWebSocket) {
            mWebSocket.cancel();
            mWebSocket.close(1000, "");
        }
        // Leaving the field null also makes any later onFailure skip reconnecting.
        mWebSocket = null;
        client = null;
    }

    /**
     * onReconnect runs on the Handler's thread; the other methods are invoked from the OkHttp
     * listener.
     */
    public interface WebSocketCallback {

        //创建连接成功
        void onOpen(WebSocket webSocket);

        void onMessage(String text);

        void onMessage(ByteString bytes);

        // 服务器即将关闭连接
        void onClosing(String reason);

        // 连接已经关闭
        void onClosed(String reason);

        // 重连次数用尽，连接失败
        void onFailure(String reason);

        // 重连 WebSocket
        void onReconnect();
    }
}
