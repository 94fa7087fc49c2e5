package com.zendevan.listener;

import android.view.View;

/**
 * Passes a click on to the wrapped listener, ignoring clicks within a second of the last one.
 */
public class UcOnLimitClickHelper implements View.OnClickListener {
    private final View.OnClickListener listener;
    private long lastClickTime;

    public UcOnLimitClickHelper(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = now;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
