/*
 * Draws back and forward guide images at the left and right edges and slides them into view as the
 * user drags sideways across a web page, the home page or the navigation-site pager. When the drag
 * is released close to a full reveal, it calls the listener's onBack or onForward. Each source
 * reports start, move, release and cancel. Start records the origin, moves turn finger travel into
 * a damped scrollTo of this layout, and release or cancel scroll back, hide both images and reset
 * the shared state. mAnimStatus gates moves, and mShowBlock, fixed by the first decisive move,
 * picks which image may show.
 */
package com.veltetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.webframe.tab.TabController;
import com.veltetor.webview_checkmode.BrowserWebView;

public class GuideForwardOrBackView extends RelativeLayout implements BrowserWebView.PageSlideTouchListener {
    /**
     * Finger travel per scrolled pixel: scroll divides by it, so a 225 px drag scrolls the layout
     * by 100 px.
     */
    public static final float DRAG_RATE = 2.25f;
    /**
     * mGestureDirection takes these values; the code below writes them as the literals 2, 0 and 1.
     */
    private static final int GESTURE_DIRECTION_INITIAL = 2;
    private static final int GESTURE_DIRECTION_TO_LEFT = 0;
    private static final int GESTURE_DIRECTION_TO_RIGHT = 1;
    /**
     * mShowBlock takes these values, written below as the literals 1, 2 and 3; 1 lets the left
     * (back) image show and 2 the right (forward) image.
     */
    private static final int GESTURE_SHOW_LEFT_BLOCK = 1;
    private static final int GESTURE_SHOW_NONE = 3;
    private static final int GESTURE_SHOW_RIGHT_BLOCK = 2;
    private int mGestureDirection;
    private int mGuideViewWidth;
    private float mLastMoveEventX;
    private float mLastMoveEventY;
    private long mLastDownActionTimeStamp = System.currentTimeMillis();
    private ImageView mLeftView;
    private int mNavSiteCurrentPageIndex;
    private int mNavSiteMaxPageIndex;
    private OnForwardBackListener mOnForwardBackListener;
    private ImageView mRightView;
    private float mStartMotionEventX;
    private float mStartMotionEventY;
    /**
     * Tolerance around a full reveal within which a release counts, set in onLayout to a sixth of
     * the image width.
     */
    public int mValidSlideDistance;
    /**
     * Only START_ANIM lets moves scroll the layout; the release paths branch on the other values.
     */
    private AnimStatus mAnimStatus = AnimStatus.IDLE_ANIM;
    private Context mContext;
    private int mShowBlock;

    private enum AnimStatus {
        IDLE_ANIM, START_ANIM, CANCEL_ANIM, END_ANIM
    }

    public GuideForwardOrBackView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public GuideForwardOrBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.guide_layout, this);
        mLeftView = (ImageView) findViewById(R.id.left_img);
        mRightView = (ImageView) findViewById(R.id.right_img);
    }

    /**
     * Recomputes width and tolerance on every layout and parks the left image one width to the
     * left and the right image one width to the right, so they stay outside the bounds until this
     * layout scrolls; a width of 120 gives a tolerance of 20.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mGuideViewWidth = mLeftView.getWidth();
        mValidSlideDistance = mGuideViewWidth / 6;
        mLeftView.setTranslationX((float) (-mGuideViewWidth));
        mRightView.setTranslationX((float) mGuideViewWidth);
    }

    /**
     * Arguments are View visibility codes: 0 is VISIBLE and 8 is GONE.
     */
    private void setViewVisibility(int paramLeftVis, int paramRightVis) {
        mLeftView.setVisibility(paramLeftVis);
        mRightView.setVisibility(paramRightVis);
    }

    /**
     * Chooses from mShowBlock; the forward image shows only while the registered TabController
     * exists and reports an overlay.
     */
    private void setGuideViewVisibility(int type) {
        TabController tabController = (TabController) ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);
        switch (mShowBlock) {
            case 1:
                setViewVisibility(0, 8);
                return;
            case 2:
                if (tabController != null && tabController.hasOverlay()) {
                    setViewVisibility(8, 0);
                    return;
                }
                setViewVisibility(8, 8);
                return;
            case 3:
                setViewVisibility(8, 8);
                return;
            default:
                return;
        }
    }

    /**
     * Like setGuideViewVisibility, but back shows only on the first pager page, and forward only
     * on the last page with an overlay present.
     */
    private void setNavSiteGuideViewVisibility(int type) {
        TabController tabController = (TabController) ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);
        switch (mShowBlock) {
            case 1:
                if (mNavSiteCurrentPageIndex == 0) {
                    setViewVisibility(0, 8);
                    return;
                } else {
                    setViewVisibility(8, 8);
                    return;
                }
            case 2:
                if (tabController == null || !tabController.hasOverlay() || mNavSiteCurrentPageIndex != mNavSiteMaxPageIndex) {
                    setViewVisibility(8, 8);
                    return;
                } else {
                    setViewVisibility(8, 0);
                    return;
                }
            case 3:
                setViewVisibility(8, 8);
                return;
            default:
                return;
        }
    }

    private void setShadow(ImageView view, float distance) {
    }

    /**
     * A negative distance scrolls left of the origin and brings the left image into view. Within
     * width times DRAG_RATE the offset is distance divided by DRAG_RATE, truncated toward zero
     * (-15 gives -6). Beyond that the offset is clamped to one full width.
     */
    private void scroll(float distance) {
        if (Math.abs(distance) <= ((float) mGuideViewWidth) * DRAG_RATE) {
            scrollTo((int) (distance / DRAG_RATE), 0);
            if (distance < 0.0f) {
                setShadow(this.mLeftView, distance);
            } else {
                setShadow(this.mRightView, distance);
            }
        } else if (distance < 0.0f) {
            scrollTo(mGuideViewWidth * -1, 0);
        } else {
            scrollTo(mGuideViewWidth, 0);
        }
    }

    /**
     * distance is a scroll offset. The pull counts only if its magnitude is within
     * mValidSlideDistance of the full width, and only toward an image that is visible. With width
     * 120 and tolerance 20, an offset of -110 triggers onBack while -90 cancels.
     */
    private void handlePullEvent(int distance) {
        if (Math.abs(Math.abs(distance) - mGuideViewWidth) >= mValidSlideDistance) {
            mAnimStatus = AnimStatus.CANCEL_ANIM;
        } else if (distance < 0 && mLeftView.getVisibility() == View.VISIBLE) {
            if (mOnForwardBackListener != null) {
                mOnForwardBackListener.onBack();
            }
            StatsReporter.report(new String[0]);
            mAnimStatus = AnimStatus.END_ANIM;
        } else if (distance > 0 && mRightView.getVisibility() == View.VISIBLE) {
            if (mOnForwardBackListener != null) {
                mOnForwardBackListener.onForward();
            }
            StatsReporter.report(new String[0]);
            mAnimStatus = AnimStatus.END_ANIM;
        }
        this.mAnimStatus = AnimStatus.IDLE_ANIM;
    }

    /**
     * Passing the offset times DRAG_RATE makes the division in scroll cancel out, so scrollTo
     * receives the negated current offset; then both images are hidden.
     */
    public void cancelAnimation() {
        scroll((((float) (-getScrollX())) * DRAG_RATE));
        setViewVisibility(8, 8);
        mAnimStatus = AnimStatus.CANCEL_ANIM;
    }

    /**
     * Ignores null. Runs the rapid-touch check first, then makes the event both the origin and the
     * last move point. It resets the direction to initial so the next decisive move can pick
     * mShowBlock.
     */
    private void recordInitialStatus(MotionEvent e) {
        if (e != null) {
            dealAboutUserClickFrequently();
            this.mStartMotionEventX = e.getX();
            this.mStartMotionEventY = e.getY();
            this.mLastMoveEventX = this.mStartMotionEventX;
            this.mLastMoveEventY = this.mStartMotionEventY;
            this.mGestureDirection = 2;
        }
    }

    /**
     * Zero start coordinates mark the origin as not yet recorded: move handlers that see both at
     * zero record the next event as the origin instead of scrolling. The show block returns to
     * none.
     */
    public void resetStatus() {
        this.mStartMotionEventX = 0.0f;
        this.mStartMotionEventY = 0.0f;
        this.mLastMoveEventX = this.mStartMotionEventX;
        this.mLastMoveEventY = this.mStartMotionEventY;
        mAnimStatus = AnimStatus.IDLE_ANIM;
        mShowBlock = 3;
        this.mGestureDirection = 2;
    }

    // Cancels the running animation when touches start within 500 ms of each other.
    private void dealAboutUserClickFrequently() {
        long lastClickTime = System.currentTimeMillis();
        if (lastClickTime - mLastDownActionTimeStamp < 500) {
            cancelAnimation();
        }
        mLastDownActionTimeStamp = lastClickTime;
    }

    /**
     * Direction changes only when x moves more than 10 px past the last move point, so small
     * jitter keeps the previous direction. mShowBlock is set only while the direction was still
     * initial, so the first decisive move locks it until reset. Starting at x 100, a move to 115
     * sets direction right and picks the back block; the method returns the total x travel from
     * the origin, 15 here.
     */
    private float calculateScrollDistance(MotionEvent event) {
        float f = 0.0f;
        if (event == null) {
            return f;
        }
        int gestureDirection = this.mGestureDirection;
        if (event.getX() > this.mLastMoveEventX + 10.0f) {
            gestureDirection = 1;
        }
        if (event.getX() <= this.mLastMoveEventX - 10.0f) {
            gestureDirection = 0;
        }
        if (this.mGestureDirection == 2) {
            if (gestureDirection == 1) {
                mShowBlock = 1;
            } else if (gestureDirection == 0) {
                mShowBlock = 2;
            } else {
                mShowBlock = 3;
            }
        }
        this.mLastMoveEventX = event.getX();
        this.mLastMoveEventY = event.getY();
        this.mGestureDirection = gestureDirection;
        return event.getX() - this.mStartMotionEventX;
    }

    @Override
    public void onWebPageTouchStart(boolean share, MotionEvent event) {
        // When share is true the drag starts; otherwise the origin is recorded without entering
        // START_ANIM, so later moves do nothing.
        if (share) {
            this.mAnimStatus = AnimStatus.START_ANIM;
        } else if (event == null) {
            return;
        }
        recordInitialStatus(event);
    }

    @Override
    public void onWebPageTouchOver(MotionEvent event) {
        // END_ANIM matches no case and leaves the scroll as it is; every path ends in resetStatus.
        switch (this.mAnimStatus) {
            case IDLE_ANIM:
            case START_ANIM:
                // The pull is judged on the offset before scrolling back.
                handlePullEvent(getScrollX());
                scroll((((float) (-getScrollX())) * DRAG_RATE));
                setViewVisibility(8, 8);
                break;
            case CANCEL_ANIM:
                cancelAnimation();
                break;
        }
        resetStatus();
    }

    @Override
    public void onWebPageTouchCancel() {
        // Only a drag in progress is undone.
        if (this.mAnimStatus == AnimStatus.START_ANIM) {
            cancelAnimation();
        }
        resetStatus();
    }

    @Override
    public void onWebPageTouchMove(MotionEvent event) {
        if (event != null) {
            LogUtils.d("check_move_page", "status " + this.mAnimStatus);
            if (this.mAnimStatus == AnimStatus.START_ANIM) {
                if (this.mStartMotionEventX == 0.0f && this.mStartMotionEventY == 0.0f) {
                    recordInitialStatus(event);
                    return;
                }
                float distance = calculateScrollDistance(event);
                float diffMoveDistanceX = event.getX() - this.mStartMotionEventX;
                // A move that is vertical by more than 10 px beyond its horizontal travel abandons
                // the drag and returns to IDLE_ANIM, so later moves of this touch are ignored.
                if (Math.abs(event.getY() - this.mStartMotionEventY) > Math.abs(diffMoveDistanceX) + 10.0f) {
                    cancelAnimation();
                    mAnimStatus = AnimStatus.IDLE_ANIM;
                    return;
                }
                setGuideViewVisibility(mShowBlock);
                // Negated so that a rightward drag gives a negative offset and reveals the back
                // image.
                scroll(-distance);
            }
        }
    }

    /**
     * Unlike the web-page start, this always enters START_ANIM for a non-null event.
     */
    public void onHomePageSlideStart(MotionEvent event) {
        if (event != null) {
            recordInitialStatus(event);
            this.mAnimStatus = AnimStatus.START_ANIM;
        }
    }

    public void onHomePageSlideMove(MotionEvent event) {
        onWebPageTouchMove(event);
    }

    public void onHomePageSlideOver(MotionEvent event) {
        onWebPageTouchOver(event);
    }

    public void onHomePageSlideCancel(MotionEvent event) {
        if (this.mAnimStatus == AnimStatus.START_ANIM) {
            cancelAnimation();
        }
        resetStatus();
    }

    /**
     * total is the page count, so the last index is total minus one. A drag starts only on the
     * first or last page, and with a single page both hold.
     */
    public void onNavSiteSlideStart(MotionEvent event, int index, int total) {
        if (event != null) {
            this.mNavSiteCurrentPageIndex = index;
            this.mNavSiteMaxPageIndex = total - 1;
            if (this.mNavSiteCurrentPageIndex == 0 || this.mNavSiteCurrentPageIndex == this.mNavSiteMaxPageIndex) {
                this.mAnimStatus = AnimStatus.START_ANIM;
                recordInitialStatus(event);
            }
        }
    }

    public void onNavSiteSlideMove(MotionEvent event) {
        if (event != null && this.mAnimStatus == AnimStatus.START_ANIM) {
            if (this.mStartMotionEventX == 0.0f && this.mStartMotionEventY == 0.0f) {
                recordInitialStatus(event);
                return;
            }
            float distance = calculateScrollDistance(event);
            setNavSiteGuideViewVisibility(mShowBlock);
            scroll(-distance);
        }
    }

    public void onNavSiteSlideOver(MotionEvent event) {
        if (this.mAnimStatus == AnimStatus.START_ANIM) {
            int distance = getScrollX();
            // Handles the pull only when its direction matches the edge: back from the first page,
            // forward from the last.
            if ((distance < 0 && this.mNavSiteCurrentPageIndex == 0) || (distance > 0 && this.mNavSiteCurrentPageIndex == this.mNavSiteMaxPageIndex)) {
                handlePullEvent(distance);
            }
            scroll((((float) (-getScrollX())) * DRAG_RATE));
            setViewVisibility(8, 8);
        }
        resetStatus();
    }

    /**
     * Shares the home-page cancel path.
     */
    public void onNavSiteSlideCancel(MotionEvent event) {
        onHomePageSlideCancel(event);
    }

    public void setOnForwardBackListener(OnForwardBackListener onForwardBackListener) {
        mOnForwardBackListener = onForwardBackListener;
    }

    /**
     * Receives the result of a completed pull; if none is set, a completed pull still calls
     * StatsReporter.report.
     */
    public interface OnForwardBackListener {
        void onBack();

        void onForward();
    }
}
