// Stand-in for the JS bridge library's BridgeWebView (com.github.lzyzsd.jsbridge), written from its
// callers. A WebView with a two-way bridge: the page calls native handlers registered by name and gets
// their answers; native code calls the handlers that the page registered and gets theirs. Page to
// native goes through a JavascriptInterface object, native to page through evaluateJavascript. The
// page-side script is injected by BridgeWebViewClient once a page has finished loading; native calls
// made before that wait in a queue.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** Name under which the page sees the native endpoint. */
    static final String NATIVE_NAME = "jsBridgeNative";

    /** Page side of the bridge: window.WebViewJavascriptBridge.registerHandler / callHandler. */
    static final String PAGE_SCRIPT = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var handlers = {}; var callbacks = {}; var uid = 0;"
            + "function send(message) { window." + NATIVE_NAME + ".send(JSON.stringify(message)); }"
            + "window.WebViewJavascriptBridge = {"
            + "registerHandler: function(name, handler) { handlers[name] = handler; },"
            + "callHandler: function(name, data, callback) {"
            + "  var message = {handlerName: name, data: data};"
            + "  if (callback) { var id = 'js_cb_' + (++uid); callbacks[id] = callback; message.callbackId = id; }"
            + "  send(message); },"
            + "_handleMessageFromNative: function(message) {"
            + "  if (message.responseId) {"
            + "    var callback = callbacks[message.responseId]; delete callbacks[message.responseId];"
            + "    if (callback) { callback(message.responseData); } return; }"
            + "  var handler = handlers[message.handlerName]; if (!handler) { return; }"
            + "  handler(message.data, function(data) {"
            + "    if (message.callbackId) { send({responseId: message.callbackId, responseData: data}); } }); }"
            + "};"
            + "var event = document.createEvent('Events'); event.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(event);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<String> pendingMessages = new ArrayList<>();
    private boolean pageReady;
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addJavascriptInterface(new NativeEndpoint(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Makes {@code handler} callable from the page as {@code handlerName}. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void unregisterHandler(String handlerName) {
        handlers.remove(handlerName);
    }

    /** Calls the page's handler {@code handlerName}; its answer comes to {@code responseCallback}. */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (responseCallback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (pageReady) {
            sendToPage(message.toString());
        } else {
            pendingMessages.add(message.toString());
        }
    }

    /** A new document is loading: its bridge script is not there yet. */
    void onPageStarted() {
        pageReady = false;
    }

    /** Injects the page side of the bridge and sends the calls that waited for it. */
    void onPageFinished() {
        evaluateJavascript(PAGE_SCRIPT, null);
        pageReady = true;
        List<String> queued = pendingMessages;
        pendingMessages = new ArrayList<>();
        for (String message : queued) {
            sendToPage(message);
        }
    }

    private void sendToPage(final String json) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendToPage(json);
                }
            });
            return;
        }
        evaluateJavascript("window.WebViewJavascriptBridge && "
                + "WebViewJavascriptBridge._handleMessageFromNative(" + json + ");", null);
    }

    /** Handles a message from the page: an answer to a native call, or a call of a native handler. */
    void handleMessageFromPage(String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String responseId = stringOf(message, "responseId");
        if (responseId != null) {
            CallBackFunction callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(stringOf(message, "responseData"));
            }
            return;
        }
        final String callbackId = stringOf(message, "callbackId");
        BridgeHandler handler = handlers.get(stringOf(message, "handlerName"));
        if (handler == null) {
            return;
        }
        handler.handler(stringOf(message, "data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                sendToPage(response.toString());
            }
        });
    }

    /** The value as text: a string as it is, an object or array as its JSON, null when absent. */
    private static String stringOf(JSONObject message, String key) {
        Object value = message.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value.toString();
    }

    /** The object the page calls; it runs on the WebView's JavaScript thread. */
    private class NativeEndpoint {

        @JavascriptInterface
        public void send(final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromPage(message);
                }
            });
        }
    }
}
