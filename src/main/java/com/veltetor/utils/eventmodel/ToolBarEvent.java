/*
 * Toolbar event pairing an event tag with any payload, which is stored as given.
 */
package com.veltetor.utils.eventmodel;

/**
 * desc：工具栏事件，eventTag 为事件类型，eventObj 为附带的数据
 */
public class ToolBarEvent {
    public int eventTag;
    public Object eventObj;

    public ToolBarEvent(int eventTag, Object eventObj) {
        this.eventTag = eventTag;
        this.eventObj = eventObj;
    }
}
