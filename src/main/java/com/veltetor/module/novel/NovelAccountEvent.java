package com.veltetor.module.novel;

/**
 * Posted when the account changes: 0 logged in, 1 logged out.
 */
public class NovelAccountEvent {
    private final int message;

    public NovelAccountEvent(int message) {
        this.message = message;
    }

    public int getMessage() {
        return message;
    }
}
