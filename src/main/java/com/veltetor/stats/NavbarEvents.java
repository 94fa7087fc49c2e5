/*
 * Fixed lookup from integer navbar item codes to the event name for a click on that item. It is
 * filled once by the static initializer when the class loads. The keys are exactly 2 through 12,
 * so looking up any other code returns null.
 */
package com.veltetor.stats;

import java.util.HashMap;
import java.util.Map;

public class NavbarEvents {
    public static final Map<Integer, String> NAVBAR_EVENT_NAMES = new HashMap<>();

    static {
        NAVBAR_EVENT_NAMES.put(2, "navbar_click_news");
        NAVBAR_EVENT_NAMES.put(3, "navbar_click_page");
        NAVBAR_EVENT_NAMES.put(4, "navbar_click_briefvideo");
        NAVBAR_EVENT_NAMES.put(5, "navbar_click_smallvideo");
        NAVBAR_EVENT_NAMES.put(6, "navbar_click_xqsdk");
        NAVBAR_EVENT_NAMES.put(7, "navbar_click_novel");
        NAVBAR_EVENT_NAMES.put(8, "navbar_click_h5");
        NAVBAR_EVENT_NAMES.put(9, "navbar_click_game");
        NAVBAR_EVENT_NAMES.put(10, "navbar_click_deeplink");
        NAVBAR_EVENT_NAMES.put(11, "navbar_click_taskpage");
        NAVBAR_EVENT_NAMES.put(12, "navbar_click_usermenu");
    }
}
