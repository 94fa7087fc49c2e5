/*
 * Holds a single process-wide set of URLs, created on first use with double-checked locking on a
 * volatile field. addUrl records a URL and containsUrl and hasUrls query the set. Clearing happens
 * at once through clearUrls or scheduleClear, or one minute later when handlerMessage receives
 * message 1 sent by scheduleClearDelayed.
 */
package com.veltetor.webframe;

import android.os.Message;
import android.text.TextUtils;

import com.veltetor.base.utils.HandlerHelper.MessageCallback;
import com.veltetor.base.utils.HandlerHelper.WeakHandler;

import java.util.HashSet;
import java.util.Set;

/**
 * 保存链接到白名单中，用完后被清理
 */
public class UrlWhitelist implements MessageCallback {

    private static volatile UrlWhitelist instance;
    private WeakHandler handler = new WeakHandler(this);
    private Set<String> images = new HashSet<String>();

    private UrlWhitelist() {

    }

    public static UrlWhitelist getInstance() {
        // The second null check inside the lock stops two threads that both saw null from creating
        // two instances.
        if (instance == null) {
            synchronized (UrlWhitelist.class) {
                if (instance == null) {
                    instance = new UrlWhitelist();
                }
            }
        }
        return instance;
    }

    public void addUrl(String url) {
        // Null or empty URLs are ignored, and the set drops duplicates.
        if (!TextUtils.isEmpty(url)) {
            if (images == null) {
                images = new HashSet<String>();
            }
            images.add(url);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        // Message 1 is the one scheduleClearDelayed queues.
        if (msg.what == 1) {
            clearUrls();
        }
    }

    public void scheduleClear(){
        if (handler != null) {
            // Cancels any queued delayed clear, then empties the set at once.
            handler.removeMessages(1);
        }
        clearUrls();
    }

    public void clearUrls() {
        if (images != null) {
            images.clear();
        }
    }

    void scheduleClearDelayed() {
        if (handler != null) {
            // 60 * 1000 ms is one minute; earlier queued clears are not cancelled, so each call
            // adds another.
            handler.sendEmptyMessageDelayed(1, 60 * 1000);
        }
    }

    boolean containsUrl(String url) {
        // Null or empty URLs always give false.
        return images != null && !TextUtils.isEmpty(url) && images.contains(url);
    }

    boolean hasUrls() {
        return images != null && images.size() > 0;
    }
}
