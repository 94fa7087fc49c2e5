// Stand-in for Umeng's analytics agent (com.umeng, not served by any registry): events are kept in a
// local in-memory log; nothing is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final int MAX_EVENTS = 500;
    private static final List<String> events = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        synchronized (events) {
            if (events.size() == MAX_EVENTS) {
                events.remove(0);
            }
            events.add(eventId);
        }
    }
}
