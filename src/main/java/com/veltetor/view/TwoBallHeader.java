/*
 * A pull-to-refresh header for the SmartRefresh layout that drives a TwoBallView through the
 * refresh lifecycle. While the user pulls, the balls are shown and fed the pull percent, and the
 * tips banner is hidden. When the refresh is released, the ball animation starts; on finish, it
 * stops and the balls are hidden. Colors pushed by the refresh layout and horizontal drags are
 * ignored, and setColor recolors the balls, tip text and tip background together. showTips plays a
 * short scale and margin animation on the tips banner.
 */
package com.veltetor.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.scwang.smartrefresh.layout.O000000o.O0000O0o;
import com.scwang.smartrefresh.layout.O000000o.O0000Oo;
import com.scwang.smartrefresh.layout.O000000o.O0000Oo0;
import com.scwang.smartrefresh.layout.O00000o0.O00000Oo;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

@SuppressLint("RestrictedApi")
public class TwoBallHeader extends FrameLayout implements O0000O0o {
    private static final String TAG = "TwoBallHeader";
    private static final int DELAYED_SHOW_TIPS = 2000;

    private View mView;
    private TwoBallView mTwoBall;
    private TextView mTvTips;
    private View mTipsBg;
    private RelativeLayout mTipsContainer;

    private O0000Oo0 mRefreshKernel;

    public TwoBallHeader(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TwoBallHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwoBallHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot set, the inflated children are added to this FrameLayout and the call
        // returns this header, so the lookups below search this header's own children.
        mView = LayoutInflater.from(context).inflate(R.layout.news2345_two_ball_header, this, true);
        mTwoBall = (TwoBallView) mView.findViewById(R.id.two_ball);
        mTipsContainer = (RelativeLayout) mView.findViewById(R.id.vg_tips);
        mTvTips = (TextView) mView.findViewById(R.id.tv_tips);
        mTipsBg = mView.findViewById(R.id.view_tips_bg);
    }

    /**
     * 替换小球及提示颜色
     */
    public void setColor(int color) {
        // Each view is checked for null so a layout lacking one of these ids doesn't break
        // recoloring.
        if (mTwoBall != null) {
            mTwoBall.setBallColor(color);
        }
        if (mTvTips != null) {
            mTvTips.setTextColor(color);
        }
        if (mTipsBg != null) {
            mTipsBg.setBackgroundColor(color);
        }
    }

    /**
     * 显示Tips
     * @param msg 提示文字
     */
    private void showTips(String msg) {
        // The text starts at 60% scale and the background fully transparent, so the animation
        // grows both from there.
        mTvTips.setScaleY(0.6f);
        mTvTips.setScaleX(0.6f);
        mTvTips.setText(msg);
        mTipsBg.setAlpha(0);
        mTipsContainer.setVisibility(View.VISIBLE);

        // Keyframes 0 to 4 make p run from 0 to 4 over the duration, and the listener splits that
        // range into three phases. At exactly p = 0 no branch matches, so the starting values set
        // above remain.
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 2f, 3f, 4f);
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float p = (float) animation.getAnimatedValue();
                // Phase one: the text scales from 0.6 to 0.75 and the background fades in to alpha
                // 0.06, while both margins stay at O00000Oo.O000000o(35f).
                if (p > 0 && p <= 1) {
                    mTvTips.setScaleY(0.6f + 0.15f * p);
                    mTvTips.setScaleX(0.6f + 0.15f * p);
                    mTipsBg.setAlpha(0.06f * p);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTipsContainer.getLayoutParams();
                    lp.leftMargin = (int) O00000Oo.O000000o(35f);
                    lp.rightMargin = (int) O00000Oo.O000000o(35f);
                    mTipsContainer.setLayoutParams(lp);
                } else if (p > 1 && p <= 3) {
                    mTipsBg.setAlpha(0.06f);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTipsContainer.getLayoutParams();
                    lp.leftMargin = (int) (O00000Oo.O000000o(35f) - O00000Oo.O000000o(25f) * (p - 1) / 2);
                    lp.rightMargin = (int) (O00000Oo.O000000o(35f) - O00000Oo.O000000o(25f) * (p - 1) / 2);
                    mTipsContainer.setLayoutParams(lp);
                    mTvTips.setScaleX(0.75f + 0.31f * (p - 1) / 2);
                    mTvTips.setScaleY(0.75f + 0.31f * (p - 1) / 2);
                } else if (p > 3 && p <= 4) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTipsContainer.getLayoutParams();
                    lp.leftMargin = (int) (O00000Oo.O000000o(10f) - O00000Oo.O000000o(10f) * (p - 3));
                    lp.rightMargin = (int) (O00000Oo.O000000o(10f) - O00000Oo.O000000o(10f) * (p - 3));
                    mTipsContainer.setLayoutParams(lp);
                    mTvTips.setScaleX(1.06f - 0.06f * (p - 3));
                    mTvTips.setScaleY(1.06f - 0.06f * (p - 3));
                }
            }
        });
        // Over 244 ms with deceleration, most of the growth happens early in the run.
        animator.setDuration(244);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /**
     * Left empty, so colors pushed by the refresh layout are ignored and setColor is the only way
     * to recolor.
     */
    @Override
    public void setPrimaryColors(int... colors) {
    }

    //<editor-fold desc="属性拉伸方向">
    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move along with the pulled content.
        return SpinnerStyle.Translate;
    }
    //</editor-fold>

    //<editor-fold desc="RefreshHeader">
    @Override
    public void onInitialized(@NonNull O0000Oo0 kernel, int height, int maxDragHeight) {
        mRefreshKernel = kernel;
    }

    @Override
    public void onStartAnimator(@NonNull O0000Oo refreshLayout, int height, int maxDragHeight) {
    }

    /**
     * Stops and hides the balls, and returns 0 so no extra time is requested for a finish
     * animation.
     */
    @Override
    public int onFinish(@NonNull O0000Oo refreshLayout, boolean success) {
        mTwoBall.stopAnimator();
        mTwoBall.setVisibility(View.GONE);
        return 0;
    }
    //</editor-fold>

    //<editor-fold desc="RefreshHeader 继承接口可以不实现">
    @Override
    public void onPullingDown(float percent, int offset, int height, int extendHeight) {
        // The balls are made visible again on every pull because the finish paths hide them. pull
        // receives the current pull percent, and any tips banner is hidden.
        mTwoBall.setVisibility(View.VISIBLE);
        mTwoBall.pull(percent);
        mTipsContainer.setVisibility(View.GONE);
    }

    @Override
    public void onReleasing(float percent, int offset, int height, int extendHeight) {
    }

    @Override
    public void onRefreshReleased(O0000Oo refreshLayout, int height, int extendHeight) {
    }

    @Override
    public void onStateChanged(O0000Oo refreshLayout, RefreshState oldState, RefreshState newState) {
        //以下精确到每一个状态的改变【可选】
        if (newState == RefreshState.RefreshReleased) {
            mTwoBall.startAnimator();
            mTipsContainer.setVisibility(View.GONE);
        } else if (newState == RefreshState.RefreshFinish) {
            mTwoBall.stopAnimator();
            mTwoBall.setVisibility(View.GONE);
            mTipsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }
    //</editor-fold>

}
