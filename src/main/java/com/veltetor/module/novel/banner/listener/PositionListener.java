/*
 * Callback interface through which a listener is handed a new integer position.
 */
package com.veltetor.module.novel.banner.listener;

public interface PositionListener {
    void onPositionChanged(int position);
}
