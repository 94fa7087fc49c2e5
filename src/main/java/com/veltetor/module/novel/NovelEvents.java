package com.veltetor.module.novel;

/**
 * The novel module's bus events.
 */
public class NovelEvents {

    /**
     * The same event as event.DelayEvent, which its subscribers receive.
     */
    public static class DelayEvent extends com.veltetor.module.novel.event.DelayEvent {
        public DelayEvent(int type) {
            super(type);
        }
    }
}
