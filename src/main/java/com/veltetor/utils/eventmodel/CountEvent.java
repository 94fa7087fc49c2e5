/*
 * Event carrying a single public int count, set at construction.
 */
package com.veltetor.utils.eventmodel;

public class CountEvent {
    public int value;

    public CountEvent(int value) {
        this.value = value;
    }
}
