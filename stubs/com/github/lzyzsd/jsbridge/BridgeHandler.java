// Stand-in for the JS bridge library's BridgeHandler (com.github.lzyzsd.jsbridge): a native handler
// that a page calls by name through BridgeWebView.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /**
     * Handles one call from the page. {@code function} sends the answer back to the page's callback.
     */
    void handler(String data, CallBackFunction function);
}
