/*
 * Event carrying a single public int index, set at construction.
 */
package com.veltetor.utils.eventmodel;

/**
 * desc：携带index信息的event
 */

public class IndexEvent {
    public int value;

    public IndexEvent(int value) {
        this.value = value;
    }
}
