// Stand-in for the sliding panel library's SlidingUpPanelLayout (com.sothree.slidinguppanel), whose
// listeners the first commit implements under obfuscated names; written from its callers
// (HomePageFragment, HomeFragmentController, RewardGoldView). The first child is the main view, the
// second the panel; further children are laid out at the top, over both, and show only while the
// panel is open (they fade in as it slides up: the header above the open panel). Collapsed, the panel's top
// sits at the main view's height (setMainViewHeight); expanded, at the panel's top margin. The panel
// follows vertical drags and setPanelState, and each move and state change goes to the O00000o0
// listeners. While collapsed, a vertical drag on the main view is reported to the O00000o listener.
package com.sothree.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * This stub's enum has only these three states, while the library's PanelState also has
     * ANCHORED and HIDDEN.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        DRAGGING
    }

    /** Told of vertical drags on the main view while the panel is collapsed. */
    public interface O00000o {
        /** Whether such a drag should be reported now. */
        boolean isScrollable();

        /** The finger has moved {@code yOffset} pixels from where the drag began (up is negative). */
        void onOffsetChanged(float yOffset);

        void onScrollFinished();
    }

    /** Told of the panel's moves (0 collapsed, 1 expanded) and state changes. */
    public interface O00000o0 {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState oldState, PanelState newState);
    }

    private static final int ANIMATION_DURATION = 300;
    private static final int DRAG_NONE = 0;
    private static final int DRAG_PANEL = 1;
    private static final int DRAG_MAIN = 2;

    private final List<O00000o0> slideListeners = new ArrayList<>();
    private O00000o scrollableViewListener;
    private PanelState panelState = PanelState.COLLAPSED;
    private float slideOffset;
    private int mainViewHeight = -1;
    private boolean touchEnabled = true;
    private ValueAnimator animator;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float dragStartY;
    private int dragStartTop;
    private boolean downInPanel;
    private int dragMode = DRAG_NONE;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void O000000o(O00000o0 listener) {
        if (listener != null && !slideListeners.contains(listener)) {
            slideListeners.add(listener);
        }
    }

    public void setScrollableViewListener(O00000o listener) {
        scrollableViewListener = listener;
    }

    /** Whether the panel may be dragged by touch. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Height of the main view: where the collapsed panel's top sits. */
    public void setMainViewHeight(int height) {
        mainViewHeight = height;
        requestLayout();
    }

    public PanelState getPanelState() {
        return panelState;
    }

    /** Moves the panel to EXPANDED or COLLAPSED, sliding it when the layout is on screen. */
    public void setPanelState(PanelState state) {
        // A null or DRAGGING state is silently ignored in this stub, while the library's
        // setPanelState throws IllegalArgumentException for either.
        if (state == null || state == PanelState.DRAGGING) {
            return;
        }
        float target = state == PanelState.EXPANDED ? 1f : 0f;
        if (getPanel() == null || getWidth() == 0) {
            cancelAnimation();
            slideOffset = target;
            setStateInternal(state);
            requestLayout();
            return;
        }
        if (state == panelState && animator == null) {
            return;
        }
        animateTo(target, state);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int expandedTop() {
        View panel = getPanel();
        return getPaddingTop() + (panel != null ? ((LayoutParams) panel.getLayoutParams()).topMargin : 0);
    }

    private int collapsedTop() {
        int top;
        if (mainViewHeight >= 0) {
            top = getPaddingTop() + mainViewHeight;
        } else {
            View main = getChildAt(0);
            top = getPaddingTop() + (main != null ? main.getMeasuredHeight() : 0);
        }
        return Math.max(expandedTop(), Math.min(top, getMeasuredHeight()));
    }

    private int panelTopFor(float offset) {
        int collapsed = collapsedTop();
        return Math.round(collapsed - offset * (collapsed - expandedTop()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (i == 1 && lp.height == LayoutParams.MATCH_PARENT) {
                // The panel fills the height below its expanded top.
                int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                        getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
                int panelHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom()
                        - lp.topMargin - lp.bottomMargin);
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(panelHeight, MeasureSpec.EXACTLY));
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = i == 1 ? panelTopFor(slideOffset) : getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        showHeaders();
    }

    /** Children after the panel show only while it is open, fading with its slide. */
    private void showHeaders() {
        for (int i = 2; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.setAlpha(slideOffset);
                child.setVisibility(slideOffset > 0f ? VISIBLE : INVISIBLE);
            }
        }
    }

    private void setSlideOffset(float offset) {
        slideOffset = offset;
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        panel.offsetTopAndBottom(panelTopFor(offset) - panel.getTop());
        showHeaders();
        for (O00000o0 listener : new ArrayList<>(slideListeners)) {
            listener.onPanelSlide(panel, offset);
        }
    }

    private void setStateInternal(PanelState state) {
        if (state == panelState) {
            return;
        }
        PanelState oldState = panelState;
        panelState = state;
        for (O00000o0 listener : new ArrayList<>(slideListeners)) {
            listener.onPanelStateChanged(getPanel(), oldState, state);
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void animateTo(final float target, final PanelState finalState) {
        cancelAnimation();
        if (slideOffset == target) {
            setStateInternal(finalState);
            return;
        }
        setStateInternal(PanelState.DRAGGING);
        final float start = slideOffset;
        ValueAnimator next = ValueAnimator.ofFloat(0f, 1f);
        next.setDuration(ANIMATION_DURATION);
        next.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                setSlideOffset(fraction >= 1f ? target : start + (target - start) * fraction);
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
                if (cancelled) {
                    return;
                }
                animator = null;
                if (slideOffset != target) {
                    setSlideOffset(target);
                }
                setStateInternal(finalState);
            }
        });
        animator = next;
        next.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getPanel() == null) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = DRAG_NONE;
                recycleVelocity();
                break;
            default:
                break;
        }
        return dragMode != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getPanel() == null) {
            return super.onTouchEvent(ev);
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return downInPanel ? touchEnabled : scrollableViewListener != null;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) {
                    startDragIfMoved(ev);
                }
                if (dragMode == DRAG_PANEL) {
                    dragPanel(ev.getY());
                } else if (dragMode == DRAG_MAIN) {
                    scrollableViewListener.onOffsetChanged(ev.getY() - dragStartY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode == DRAG_PANEL) {
                    settlePanel();
                } else if (dragMode == DRAG_MAIN) {
                    scrollableViewListener.onScrollFinished();
                }
                dragMode = DRAG_NONE;
                recycleVelocity();
                return true;
            default:
                return true;
        }
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downInPanel = downY >= getPanel().getTop();
        dragMode = DRAG_NONE;
    }

    private void startDragIfMoved(MotionEvent ev) {
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        if (dragMode != DRAG_NONE || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        View panel = getPanel();
        if (downInPanel) {
            boolean up = dy < 0 && slideOffset < 1f;
            boolean down = dy > 0 && slideOffset > 0f
                    && !canScroll(panel, -1, downX - panel.getLeft(), downY - panel.getTop());
            if (touchEnabled && (up || down)) {
                cancelAnimation();
                dragMode = DRAG_PANEL;
                dragStartY = ev.getY();
                dragStartTop = panel.getTop();
                setStateInternal(PanelState.DRAGGING);
            }
        } else if (panelState == PanelState.COLLAPSED && scrollableViewListener != null
                && scrollableViewListener.isScrollable()) {
            dragMode = DRAG_MAIN;
            dragStartY = ev.getY();
        }
    }

    private void dragPanel(float y) {
        int collapsed = collapsedTop();
        int expanded = expandedTop();
        if (collapsed <= expanded) {
            return;
        }
        int top = Math.max(expanded, Math.min(collapsed, dragStartTop + Math.round(y - dragStartY)));
        setSlideOffset((float) (collapsed - top) / (collapsed - expanded));
    }

    private void settlePanel() {
        float velocityY = 0f;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocityY = velocityTracker.getYVelocity();
        }
        boolean expand;
        if (velocityY < -minFlingVelocity) {
            expand = true;
        } else if (velocityY > minFlingVelocity) {
            expand = false;
        } else {
            expand = slideOffset >= 0.5f;
        }
        animateTo(expand ? 1f : 0f, expand ? PanelState.EXPANDED : PanelState.COLLAPSED);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void recycleVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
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

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
