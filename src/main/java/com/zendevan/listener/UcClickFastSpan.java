package com.zendevan.listener;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span that ignores a second tap within half a second.
 */
public abstract class UcClickFastSpan extends ClickableSpan {
    private long lastClickTime;

    @Override
    public void onClick(View widget) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500L) {
            return;
        }
        lastClickTime = now;
        onFastClick(widget);
    }

    public abstract void onFastClick(View v);
}
