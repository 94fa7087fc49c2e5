package com.veltetor.homepages.insertscreen;

import android.app.Activity;
import android.view.ViewGroup;

import com.veltetor.starunion.userguide.BubbleActionListener;

/**
 * Implemented by the own-ad view and the business SDK ad. InsertScreenAdManager decides which one
 * to create. Callers call release() when the ad is done.
 */
public interface InsertScreenAd {
    /**
     * 展示广告
     *
     * @param activity 展示用的Activity
     * @param adContainer 展示用的ViewGroup
     */
    void show(Activity activity, ViewGroup adContainer);

    /**
     * 设置广告的传递监听
     * @param callback 传递给广告监听的回调
     */
    void setCallback(BubbleActionListener callback);

    /**
     * 判断广告是否正在显示
     * @return true 广告正在显示，false 广告没有显示
     */
    boolean isShowing();

    /**
     * 判断当前广告是否可用
     * @return true 有足够的条件展示，false 没有足够的条件展示
     */
    boolean isAvailable();

    /**
     * 释放资源
     */
    void release();
}
