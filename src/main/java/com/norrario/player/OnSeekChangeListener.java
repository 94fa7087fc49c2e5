package com.norrario.player;

// 监听 拖动 sb进度变化
public interface OnSeekChangeListener {

    /**
     * 拖动 滑动条，时，调用
     * 调整滑动条，改变进度，当时的pos位置
     *
     * @param pos
     */
    void onSeekChange(int pos);

}
