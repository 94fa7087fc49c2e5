/*
 * Counts down on a single background thread, shows each remaining value in a TextView on the
 * Handler's thread, and tells a listener when it ends. start schedules a tick every second that
 * subtracts step and posts message 0 with the new value. Once the value drops below zero, the tick
 * posts message 1 and shuts the executor down. The view and the timer are held weakly, so pending
 * messages do not keep a released screen alive.
 */
package com.veltetor.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class CountdownTimer {
    /**
     * Set to seconds + 1 so the first tick, which runs immediately, shows the full count.
     */
    private int remainingSeconds;
    private int step;
    private WeakReference<TextView> textView;
    private ScheduledExecutorService executor;
    private OnFinishListener finishListener;
    private CountdownHandler handler;

    /**
     * The handler is created here on the constructing thread's Looper, so construct the timer on a
     * thread that has one (normally the main thread) for the TextView updates to land there.
     * Example: seconds 5 and step 1 show 5, 4, 3, 2, 1, 0 at 0 to 5 seconds and finish at 6
     * seconds.
     */
    public CountdownTimer(int seconds, int timeStep, TextView tv) {
        remainingSeconds = seconds + 1;
        step = timeStep;
        textView = new WeakReference<>(tv);
        handler = new CountdownHandler(this);
    }

    public void start() {
        executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r);
            }
        });
        // The period is fixed at one second whatever step is; step only changes how much each tick
        // subtracts.
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                remainingSeconds -= step;
                if (remainingSeconds >= 0) {
                    Message msg = handler.obtainMessage(0, remainingSeconds);
                    handler.sendMessage(msg);
                } else {
                    // The finish message is posted only if a listener is set at that tick.
                    if (finishListener != null) {
                        Message msg = handler.obtainMessage(1);
                        handler.sendMessage(msg);
                    }
                    executor.shutdown();
                }
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Stops further ticks and drops queued messages; if start was never called the executor is
     * null and only the message removal happens.
     */
    public final void cancel() {
        if (executor != null) {
            executor.shutdown();
        }
        if (handler != null){
            handler.removeMessages(0);
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }
    
    
    private static class CountdownHandler extends Handler {
        private WeakReference<CountdownTimer> timer;

        CountdownHandler(CountdownTimer countdownTimer) {
            timer = new WeakReference<>(countdownTimer);
        }

        /**
         * Message 0 carries the remaining count as an Integer, which is formatted into the view's
         * text. Message 1 reports a stats event and calls the listener. Either is dropped if the
         * timer or the view has already been collected.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (timer != null) {
                        CountdownTimer countdownTimer = timer.get();
                        if (countdownTimer != null) {
                            if (countdownTimer.textView != null) {
                                TextView tv = countdownTimer.textView.get();
                                if (tv != null && (msg.obj instanceof Integer)) {
                                    String tvText = ResourceUtils.getString(Browser.getApplication(), 
                                            R.string.open_screen_time_jump, msg.obj);
                                    tv.setText(tvText);
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    if (timer != null) {
                        CountdownTimer countdownTimer = timer.get();
                        if (countdownTimer != null) {
                            if (countdownTimer.finishListener != null) {
                                StatsReporter.trackEvent(new String[]{"kaiping_completed"});
                                countdownTimer.finishListener.onFinish();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
