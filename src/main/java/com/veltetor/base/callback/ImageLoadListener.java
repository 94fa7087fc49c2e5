package com.veltetor.base.callback;

/**
 * Told by ImageLoader whether a requested image reached its view. Callers that only act on
 * success leave onLoadFailed as it is.
 */
public interface ImageLoadListener {

    void onLoadSuccess();

    default void onLoadFailed() {
    }
}
