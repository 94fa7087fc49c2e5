package com.veltetor.homepages.navsiteutils;

import com.veltetor.homepages.model.NavSite;

/**
 * 拖拽操作的模型
 */
public interface NavSiteGridModel {
    /**
     * 获取对应位置数据
     *
     * @param index item的位置
     * @return Null if  index is out of bounds.
     */
    NavSite getSite(int index);


    /**
     * 触发拖拽事件的时候，告诉模型直接交换视图位置
     *
     * @param from index to move the item from
     * @param to   index to move the item to
     */
    void moveSite(int from, int to);

    /**
     * 拖拽结束前，告诉模型从源地址移除到目标地址
     *
     * @param from index to move the item from
     * @param to   index to drop the item to
     */
    void reorderSites(int from, int to);

    boolean isLockedAt(int index);

    /**
     * 每行的列数
     */
    int getColumnCount();
}
