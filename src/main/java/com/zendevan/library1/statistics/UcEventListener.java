package com.zendevan.library1.statistics;

/**
 * Hears the module's events, e.g. ("yhzxdl", "ym", "success", "").
 */
public interface UcEventListener {
    void onEvent(String type, String position, String action, String errorCode);
}
