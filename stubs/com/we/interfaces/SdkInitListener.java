// Stand-in for the ads SDK's init listener (com.we, not served by any registry).
package com.we.interfaces;

public interface SdkInitListener {

    void onSuccess();

    void onFail();
}
