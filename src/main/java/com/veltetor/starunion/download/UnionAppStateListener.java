package com.veltetor.starunion.download;

public interface UnionAppStateListener {

    /**
     * 开始监听回调
     */
    void onStart();

    /**
     * 进度回调
     * @param status 下载状态
     * @param percent 下载百分比
     */
    void onProgress(int status, int percent);

    /**
     * 结束监听回调
     */
    void onFinish();
}
