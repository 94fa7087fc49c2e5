package com.veltetor.homepages.hotwords.model;

import com.veltetor.base.model.INoProGuard;

/**
 * 热词接口返回，stat 为 1 时 data 有效
 */
public class HotWordsBean implements INoProGuard {
    public int stat;
    public HotWordsDataModel data;
}
