/*
 * Splash event with an event code and a source tag; the three constructors add nothing, a payload
 * in obj, or the ad-click flag.
 */
package com.veltetor.utils.eventmodel;

/**
 * desc：开屏事件。event 为事件（1001 全屏，1003 开屏结束，1004 打开链接），tag 为来源（2001-2006）
 */
public class OpenScreenEvent {
    public int event;
    public int tag;
    public Object obj;
    public boolean isAdClick;

    public OpenScreenEvent(int event, int tag) {
        this.event = event;
        this.tag = tag;
    }

    /**
     * No single constructor sets both obj and isAdClick, so the other one keeps its default of
     * null or false.
     */
    public OpenScreenEvent(int event, int tag, Object obj) {
        this(event, tag);
        this.obj = obj;
    }

    public OpenScreenEvent(int event, int tag, boolean isAdClick) {
        this(event, tag);
        this.isAdClick = isAdClick;
    }
}
