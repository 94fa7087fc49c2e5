/*
 * One-method callback signalling that push initialization has finished.
 */
package com.veltetor.compats;

public interface PushInitCallback {

    void onInitFinished();
}
