package com.veltetor.utils.eventmodel;

/**
 * desc：携带一个事件类型的event
 */
public class BusEvent {
    public int type;

    public BusEvent(int type) {
        this.type = type;
    }
}
