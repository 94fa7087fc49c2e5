/*
 * Bus event carrying one HotWordsEntity, which NewsSDKShortVideoFragment uses to refresh its
 * search hint.
 */
package com.veltetor.utils.eventmodel;

import com.veltetor.homepages.hotwords.db.HotWordsEntity;

/**
 * @description bus热词消息
 */
public class HotWordsEvent {
    public HotWordsEntity entity;

    public HotWordsEvent(HotWordsEntity entity) {
        this.entity = entity;
    }
}
