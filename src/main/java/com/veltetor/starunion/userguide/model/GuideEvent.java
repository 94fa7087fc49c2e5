package com.veltetor.starunion.userguide.model;

/**
 * Bus event asking for a guide; type 1 is the news list guide.
 */
public class GuideEvent {
    public int type;

    public GuideEvent(int type) {
        this.type = type;
    }
}
