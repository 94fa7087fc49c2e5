// Stand-in for the UI widget library's UIRefreshLayout (com.widget2345.ui.refreshlayout), written from its
// callers (BaseBridgeWebViewFragment, gamepark.BridgeWebViewFragment, FragmentBridge). A pull-to-refresh
// layout around one content view: pulling down where the content cannot scroll further moves a header
// (O0000O0o) into view; letting go past the header's height holds the header open, calls the refresh
// listener and keeps the header until O0000o00() says the refresh finished.
package com.widget2345.ui.refreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.O000000o.O0000O0o;
import com.scwang.smartrefresh.layout.O000000o.O0000Oo;
import com.scwang.smartrefresh.layout.O000000o.O0000Oo0;
import com.scwang.smartrefresh.layout.O00000Oo.O00000o0;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class UIRefreshLayout extends ViewGroup implements O0000Oo, O0000Oo0 {

    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int DEFAULT_HEADER_HEIGHT_DP = 60;
    private static final int ANIMATION_DURATION = 250;

    private O0000O0o header;
    private O00000o0 refreshListener;
    private boolean enableRefresh = true;
    private boolean enableHeaderTranslationContent = true;
    private boolean enableLoadMore;
    private boolean enableOverScrollDrag;

    private RefreshState state = RefreshState.None;
    private int offset;
    private int headerHeight;
    private boolean headerInitialized;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float dragStartY;
    private int dragStartOffset;
    private boolean dragging;

    public UIRefreshLayout(Context context) {
        this(context, null);
    }

    public UIRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether a pull down may start a refresh. */
    public void O00000Oo(boolean enable) {
        enableRefresh = enable;
    }

    /** Whether the content moves down with the header (else the header slides over the content). */
    public void O00000o0(boolean enable) {
        enableHeaderTranslationContent = enable;
        applyOffset();
    }

    /** Whether the content may be pulled up at its end; it springs back (this layout has no footer). */
    public void O000000o(boolean enable) {
        enableLoadMore = enable;
    }

    /** Whether the content may be pulled down elastically even while refreshing by pull is off. */
    public void O00000o(boolean enable) {
        enableOverScrollDrag = enable;
    }

    public void O000000o(O0000O0o newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        headerInitialized = false;
        if (header != null) {
            addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void O000000o(O00000o0 listener) {
        refreshListener = listener;
    }

    /** Whether a refresh is under way. */
    public boolean O0000o0() {
        return state == RefreshState.RefreshReleased || state == RefreshState.Refreshing;
    }

    /** Finishes the refresh under way and closes the header. */
    public void O0000o00() {
        if (!O0000o0()) {
            return;
        }
        cancelAnimation();
        int delay = header != null ? header.onFinish(this, true) : 0;
        setState(RefreshState.RefreshFinish);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateOffsetTo(0, new Runnable() {
                    @Override
                    public void run() {
                        setState(RefreshState.None);
                    }
                });
            }
        }, delay);
    }

    private View getHeaderView() {
        return header != null ? header.getView() : null;
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != getHeaderView()) {
                return child;
            }
        }
        return null;
    }

    private int threshold() {
        if (headerHeight > 0) {
            return headerHeight;
        }
        return Math.round(DEFAULT_HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    private int maxDrag() {
        return Math.round(threshold() * MAX_DRAG_RATE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View content = getContent();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                width = content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            }
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            }
        }
        View headerView = getHeaderView();
        if (headerView != null) {
            int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
            headerView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View content = getContent();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        View headerView = getHeaderView();
        if (headerView != null) {
            int height = headerView.getMeasuredHeight();
            headerView.layout(left, top - height, left + headerView.getMeasuredWidth(), top);
            if (!headerInitialized || height != headerHeight) {
                headerHeight = height;
                headerInitialized = true;
                header.onInitialized(this, threshold(), maxDrag());
            }
        }
        applyOffset();
    }

    /** Header and content follow the current pull offset (down is positive, up negative). */
    private void applyOffset() {
        View headerView = getHeaderView();
        if (headerView != null) {
            headerView.setTranslationY(Math.max(offset, 0));
        }
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset < 0 || enableHeaderTranslationContent ? offset : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getContent() == null || O0000o0()) {
            return false;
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
        if (!isEnabled() || getContent() == null || O0000o0()) {
            return super.onTouchEvent(ev);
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
        float dx = ev.getX() - downX;
        if (dragging || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        View content = getContent();
        float x = ev.getX() - content.getLeft();
        float y = ev.getY() - content.getTop();
        boolean pullDown = dy > 0 && (enableRefresh || enableOverScrollDrag) && !canScroll(content, -1, x, y);
        boolean pullUp = dy < 0 && enableLoadMore && !canScroll(content, 1, x, y);
        if (pullDown || pullUp) {
            cancelAnimation();
            dragging = true;
            dragStartY = ev.getY();
            dragStartOffset = offset;
        }
    }

    private void onDrag(MotionEvent ev) {
        int moved = dragStartOffset + Math.round((ev.getY() - dragStartY) * DRAG_RATE);
        if (dragStartOffset >= 0 && moved >= 0) {
            offset = Math.min(moved, maxDrag());
        } else if (dragStartOffset <= 0 && moved <= 0) {
            offset = Math.max(moved, -maxDrag());
        } else {
            offset = 0;
        }
        applyOffset();
        if (header == null || offset <= 0) {
            return;
        }
        header.onPullingDown((float) offset / threshold(), offset, threshold(), maxDrag() - threshold());
        if (header.isSupportHorizontalDrag() && getWidth() > 0) {
            int dx = Math.round(ev.getX() - downX);
            header.onHorizontalDrag((float) dx / getWidth(), dx, getWidth());
        }
        if (enableRefresh) {
            setState(offset >= threshold() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        }
    }

    private void onRelease() {
        if (state == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.RefreshReleased);
            if (header != null) {
                header.onRefreshReleased(this, threshold(), maxDrag() - threshold());
            }
            animateOffsetTo(threshold(), new Runnable() {
                @Override
                public void run() {
                    setState(RefreshState.Refreshing);
                    if (header != null) {
                        header.onStartAnimator(UIRefreshLayout.this, threshold(), maxDrag());
                    }
                    if (refreshListener != null) {
                        refreshListener.a_(UIRefreshLayout.this);
                    }
                }
            });
        } else {
            animateOffsetTo(0, new Runnable() {
                @Override
                public void run() {
                    setState(RefreshState.None);
                }
            });
        }
    }

    private void setState(RefreshState newState) {
        if (state == newState) {
            return;
        }
        RefreshState oldState = state;
        state = newState;
        if (header != null) {
            header.onStateChanged(this, oldState, newState);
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
                if (header != null && offset >= 0) {
                    header.onReleasing((float) offset / threshold(), offset, threshold(), maxDrag() - threshold());
                }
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

    /** Whether {@code view}, or a child of it under (x, y), can still scroll in {@code direction}. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float localX = x + group.getScrollX();
            float localY = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()
                        && canScroll(child, direction, localX - child.getLeft(), localY - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }
}
