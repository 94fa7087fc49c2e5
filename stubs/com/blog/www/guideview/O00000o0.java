// Stand-in for the guide-overlay library's guide, which the first commit reaches under obfuscated names
// (com.blog.www.guideview.O00000o0); written from its callers (HomePageFragment, GuideManager,
// BrowserUrlEnterFragment, SearchTaskReward, SearchTaskRewardManager). Shown on an activity, it covers the
// window with a dimming mask that has a hole over the target view, places the component views around the
// hole, and reports taps on the target; dismissed, it removes itself.
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class O00000o0 {

    /** Told when the highlighted target is tapped. */
    public interface O00000Oo {
        void O000000o();
    }

    private static final int FADE_DURATION = 200;

    private final O00000o config;
    private O00000o.O000000o visibilityListener;
    private O00000Oo targetClickListener;
    private boolean animated = true;
    private boolean targetClickable;
    private MaskView maskView;
    private ViewGroup host;

    O00000o0(O00000o config) {
        this.config = config;
    }

    public void O000000o(O00000o.O000000o listener) {
        visibilityListener = listener;
    }

    public void O000000o(O00000Oo listener) {
        targetClickListener = listener;
    }

    /** Whether the guide fades in and out. */
    public void O000000o(boolean animated) {
        this.animated = animated;
    }

    /** Whether a tap on the highlighted hole also clicks the target view. */
    public void O00000Oo(boolean clickable) {
        targetClickable = clickable;
    }

    /** Shows the guide over the activity's window. */
    public void O000000o(Activity activity) {
        if (maskView != null || activity == null || config.target == null) {
            return;
        }
        host = (ViewGroup) activity.getWindow().getDecorView();
        maskView = new MaskView(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (com.blog.www.guideview.O00000Oo component : config.components) {
            View view = component.O000000o(inflater);
            view.setTag(component);
            maskView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        host.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (animated) {
            maskView.setAlpha(0f);
            maskView.animate().alpha(1f).setDuration(FADE_DURATION);
        }
        if (visibilityListener != null) {
            visibilityListener.O000000o();
        }
    }

    /** Dismisses the guide if it is showing. */
    public void O000000o() {
        if (maskView == null) {
            return;
        }
        final MaskView view = maskView;
        final ViewGroup parent = host;
        maskView = null;
        host = null;
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        };
        if (animated) {
            view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(remove);
        } else {
            // A tap on the mask may be what dismisses it: leave its touch dispatch before removing it.
            parent.post(remove);
        }
        if (visibilityListener != null) {
            visibilityListener.O00000Oo();
        }
    }

    /** The mask: dims the window except for a hole over the target, and holds the components. */
    private class MaskView extends ViewGroup {

        private final RectF hole = new RectF();
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        private void updateHole() {
            int[] target = new int[2];
            int[] self = new int[2];
            config.target.getLocationInWindow(target);
            getLocationInWindow(self);
            float left = target[0] - self[0];
            float top = target[1] - self[1];
            hole.set(left, top, left + config.target.getWidth(), top + config.target.getHeight());
            hole.inset(-config.highlightPadding, -config.highlightPadding);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), childSpec);
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            updateHole();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                com.blog.www.guideview.O00000Oo component = (com.blog.www.guideview.O00000Oo) child.getTag();
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                float left;
                float top;
                switch (component.O000000o()) {
                    case com.blog.www.guideview.O00000Oo.ANCHOR_LEFT:
                        left = hole.left - width;
                        top = fit(component.O00000Oo(), hole.top, hole.bottom, height);
                        break;
                    case com.blog.www.guideview.O00000Oo.ANCHOR_TOP:
                        left = fit(component.O00000Oo(), hole.left, hole.right, width);
                        top = hole.top - height;
                        break;
                    case com.blog.www.guideview.O00000Oo.ANCHOR_RIGHT:
                        left = hole.right;
                        top = fit(component.O00000Oo(), hole.top, hole.bottom, height);
                        break;
                    case com.blog.www.guideview.O00000Oo.ANCHOR_OVER:
                        left = fit(component.O00000Oo(), hole.left, hole.right, width);
                        top = hole.top;
                        break;
                    case com.blog.www.guideview.O00000Oo.ANCHOR_BOTTOM:
                    default:
                        left = fit(component.O00000Oo(), hole.left, hole.right, width);
                        top = hole.bottom;
                        break;
                }
                int x = Math.round(left) + component.O00000o0();
                int y = Math.round(top) + component.O00000o();
                child.layout(x, y, x + width, y + height);
            }
        }

        /** Start of a view of {@code size} lined up with the span [start, end] as {@code fit} says. */
        private float fit(int fit, float start, float end, int size) {
            if (fit == com.blog.www.guideview.O00000Oo.FIT_END) {
                return end - size;
            }
            if (fit == com.blog.www.guideview.O00000Oo.FIT_CENTER) {
                return (start + end - size) / 2f;
            }
            return start;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(Color.argb(config.maskAlpha, 0, 0, 0));
            canvas.drawRoundRect(hole, config.highlightCorner, config.highlightCorner, clearPaint);
            canvas.restoreToCount(saved);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean inHole = hole.contains(event.getX(), event.getY());
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && config.outsideTouchable && !inHole) {
                // The touch goes on to the views under the guide.
                if (config.autoDismiss) {
                    O000000o();
                }
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                if (inHole) {
                    if (targetClickListener != null) {
                        targetClickListener.O000000o();
                    }
                    if (targetClickable) {
                        config.target.performClick();
                    }
                }
                if (config.autoDismiss) {
                    O000000o();
                }
            }
            return true;
        }
    }
}
