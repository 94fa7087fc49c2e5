/*
 * A text view that counts down a page's remaining time in whole seconds and hides itself when the
 * count ends. A nested TickTimer ticks once per second and writes the remaining milliseconds back
 * to pageRemainMillTime, so stopping and later calling startPageCountDownTimer resumes from where
 * the count stopped. When the count finishes, that value is reset to zero, the view is hidden and
 * the listener is called. Detaching from the window cancels the timer.
 */
package com.veltetor.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.TickTimer;

public class PageRemainTextView extends TextView {
    private PageCountDownTimer pageCountDownTimer;
    private long pageRemainMillTime;
    private CountDownTimerListener countDownTimerListener;

    public PageRemainTextView(Context context) {
        super(context);
    }

    public PageRemainTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PageRemainTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Seconds are truncated, so 2500 ms shows as 2. The string is passed through Html so the
     * resource may carry markup.
     */
    private void setPageRemainTimeTips(long millisUntilFinished) {
        setVisibility(VISIBLE);
        String tips = ResourceUtils.getString(Browser.getApplication(), R.string.page_count_down_timer_tips,
                (millisUntilFinished / 1000) + "");
        setText(Html.fromHtml(tips));
    }

    /**
     * Takes seconds; 30 becomes 30000 ms. The product is computed as an int before it is stored as
     * a long.
     */
    public void createAndStartPageCountDownTimer(int remainTime) {
        pageRemainMillTime = remainTime * 1000;
        startPageCountDownTimer();
    }

    public void startPageCountDownTimer() {
        // With zero or less left, nothing starts and the view keeps its current state and
        // visibility.
        if(pageRemainMillTime <= 0){
            return;
        }
        // Cancelling first keeps a single timer ticking, so repeated starts never double the
        // updates.
        stopPageCountDownTimer();
        // The timer's constructor shows the starting value at once, before the first tick.
        pageCountDownTimer = new PageCountDownTimer(pageRemainMillTime, 1000);
        pageCountDownTimer.start();
    }

    public void stopPageCountDownTimer() {
        if (pageCountDownTimer != null) {
            pageCountDownTimer.cancel();
            pageCountDownTimer = null;
        }
    }

    public void setCountDownTimerListener(CountDownTimerListener countDownTimerListener) {
        this.countDownTimerListener = countDownTimerListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here keeps pageRemainMillTime, so a caller can resume with
        // startPageCountDownTimer after reattaching.
        stopPageCountDownTimer();
    }

    class PageCountDownTimer extends TickTimer {
        public PageCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            setPageRemainTimeTips(millisInFuture);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LogUtils.d("PageCountDownTimer", "onTick: " + millisUntilFinished);
            pageRemainMillTime = millisUntilFinished;
            setPageRemainTimeTips(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Zeroing makes a later startPageCountDownTimer do nothing until
            // createAndStartPageCountDownTimer sets a new time.
            pageRemainMillTime = 0;
            setVisibility(GONE);
            if (countDownTimerListener != null) {
                countDownTimerListener.onFinish();
            }
        }
    }

    public interface CountDownTimerListener {
        void onFinish();
    }

}
