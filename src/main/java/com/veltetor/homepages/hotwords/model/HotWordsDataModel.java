/*
 * Plain data holder filled by name from the hot-words response; fields missing from the data stay
 * null.
 */
package com.veltetor.homepages.hotwords.model;

import com.veltetor.base.model.INoProGuard;

/**
 * 热词数据：search 为搜索框热词，notificationBar 为通知栏热词
 */
public class HotWordsDataModel implements INoProGuard {
    public String version;
    public HotWordModel search;
    public HotWordModel notificationBar;
}
