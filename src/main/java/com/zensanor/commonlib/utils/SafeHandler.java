package com.zensanor.commonlib.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the wrapped handler's messages and swallows what they throw, e.g. a toast whose window
 * token is gone.
 */
public class SafeHandler extends Handler {
    private final Handler impl;

    public SafeHandler(Handler impl) {
        super(impl.getLooper());
        this.impl = impl;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        impl.handleMessage(msg);
    }
}
