package com.veltetor.module.novel.event;

/**
 * Asks the novel pages to act later on a change elsewhere; type 1000 means the browsing data was
 * wiped.
 */
public class DelayEvent {
    public int type;

    public DelayEvent(int type) {
        this.type = type;
    }
}
