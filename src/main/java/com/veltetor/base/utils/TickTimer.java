package com.veltetor.base.utils;

import android.os.CountDownTimer;

/**
 * A countdown that calls onTick every interval on the main thread and onFinish at the end.
 */
public abstract class TickTimer extends CountDownTimer {

    public TickTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
