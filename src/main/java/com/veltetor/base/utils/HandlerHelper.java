package com.veltetor.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main looper that hands each message to a {@link MessageCallback} held weakly, so a pending
 * message does not keep its owner alive.
 */
public class HandlerHelper {

    public interface MessageCallback {
        void handlerMessage(Message msg);
    }

    public static class WeakHandler extends Handler {
        private final WeakReference<MessageCallback> callbackRef;

        public WeakHandler(MessageCallback callback) {
            super(Looper.getMainLooper());
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageCallback callback = callbackRef.get();
            if (callback != null) {
                callback.handlerMessage(msg);
            }
        }
    }
}
