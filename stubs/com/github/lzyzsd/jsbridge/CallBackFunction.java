// Stand-in for the JS bridge library's CallBackFunction (com.github.lzyzsd.jsbridge): carries an answer
// between the page and native code.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
