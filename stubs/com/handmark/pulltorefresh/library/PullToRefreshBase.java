// Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library), whose
// listener and method names the first commit calls in obfuscated form; written from its caller
// NovelListFragment. A layout around one scrolling view: pulling down while that view is at its start
// shows a header (LoadingLayout); letting go past the header's height holds the header open and calls
// the refresh listener, and the header stays until O0000Oo() or O0000OoO() says the refresh finished.
// Each state change goes to the pull-event listener. This stand-in pulls from the start only.
package com.handmark.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        PULL_FROM_START,
        PULL_FROM_END
    }

    public enum State {
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING
    }

    /** Refresh listener: O000000o when pulled down from the start, O00000Oo when pulled up from the end. */
    public interface O00000o0 {
        void O000000o(PullToRefreshBase<?> refreshView);

        void O00000Oo(PullToRefreshBase<?> refreshView);
    }

    /** Pull-event listener: told of each state with the pull's direction, then of the state alone. */
    public interface O0000O0o {
        void O000000o(PullToRefreshBase<?> refreshView, State state, Mode direction);

        void O000000o(State state);
    }

    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int HEADER_HEIGHT_DP = 60;
    private static final int ANIMATION_DURATION = 250;
    private static final int RESULT_SHOW_TIME = 800;

    private final T refreshableView;
    private final LoadingLayout header;
    private final int headerHeight;
    private final int touchSlop;

    private O00000o0 onRefreshListener;
    private O0000O0o onPullEventListener;
    private boolean scrollingWhileRefreshingEnabled;
    private State state = State.RESET;
    private int offset;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private float dragStartY;
    private boolean dragging;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = Math.round(HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyOffset();
    }

    /** Creates the scrolling view that this layout wraps. */
    protected abstract T createRefreshableView(Context context);

    /** Whether the scrolling view is at its start, so that a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayout getLoadingLayoutProxy() {
        return header;
    }

    public void setOnRefreshListener(O00000o0 listener) {
        onRefreshListener = listener;
    }

    public void setOnPullEventListener(O0000O0o listener) {
        onPullEventListener = listener;
    }

    /** Whether the wrapped view may still be scrolled while a refresh is under way. */
    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshingEnabled = enabled;
    }

    public void setNight(boolean night) {
        header.setNight(night);
    }

    /** Whether a refresh is under way. */
    public boolean O0000OOo() {
        return state == State.REFRESHING;
    }

    /** Finishes the refresh: a result set on the header stays a moment, then the header closes. */
    public void O0000Oo() {
        if (state != State.REFRESHING) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateOffsetTo(0, new Runnable() {
                    @Override
                    public void run() {
                        setState(State.RESET);
                    }
                });
            }
        }, header.isShowingResult() ? RESULT_SHOW_TIME : 0);
    }

    /** Stops the refresh and closes the header at once. */
    public void O0000OoO() {
        cancelAnimation();
        offset = 0;
        applyOffset();
        setState(State.RESET);
    }

    private void applyOffset() {
        header.setTranslationY(offset - headerHeight);
        refreshableView.setTranslationY(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (state == State.REFRESHING) {
            return !scrollingWhileRefreshingEnabled;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return super.onTouchEvent(ev);
        }
        if (state == State.REFRESHING) {
            // Scrolling while refreshing is off: the touches stop here.
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(ev);
                }
                if (dragging) {
                    onDrag(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease();
                }
                return true;
            default:
                return true;
        }
    }

    private void startDragIfPulled(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (!dragging && dy > touchSlop && dy > Math.abs(ev.getX() - downX) && isReadyForPullStart()) {
            cancelAnimation();
            dragging = true;
            dragStartY = ev.getY() - offset / DRAG_RATE;
        }
    }

    private void onDrag(MotionEvent ev) {
        int pulled = Math.round((ev.getY() - dragStartY) * DRAG_RATE);
        offset = Math.max(0, Math.min(pulled, Math.round(headerHeight * MAX_DRAG_RATE)));
        applyOffset();
        header.onPull((float) offset / headerHeight);
        if (offset > 0) {
            setState(offset >= headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
        }
    }

    private void onRelease() {
        if (state == State.RELEASE_TO_REFRESH) {
            header.reset();
            setState(State.REFRESHING);
            animateOffsetTo(headerHeight, null);
            if (onRefreshListener != null) {
                onRefreshListener.O000000o(this);
            }
        } else {
            animateOffsetTo(0, new Runnable() {
                @Override
                public void run() {
                    setState(State.RESET);
                }
            });
        }
    }

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (newState == State.RESET) {
            header.reset();
        }
        if (onPullEventListener != null) {
            onPullEventListener.O000000o(this, newState, Mode.PULL_FROM_START);
            onPullEventListener.O000000o(newState);
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void animateOffsetTo(int target, final Runnable onEnd) {
        cancelAnimation();
        ValueAnimator next = ValueAnimator.ofInt(offset, target);
        next.setDuration(ANIMATION_DURATION);
        next.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Integer) animation.getAnimatedValue();
                applyOffset();
            }
        });
        next.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator = next;
        next.start();
    }
}
