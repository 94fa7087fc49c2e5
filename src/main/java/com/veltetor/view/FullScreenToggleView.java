/*
 * A draggable floating button that toggles full screen. A tap goes to the ToggleListener. A drag
 * moves the button by rewriting its FrameLayout margins, and on release it snaps to the left or
 * right edge. Its position is kept in the "fullscreen_preference" SharedPreferences as left
 * margin, top margin and orientation. getDragViewLayoutParams reads these to build the first
 * layout params, and recordParams writes them after each placement. init stores the button size
 * and screen size, and works out orientation from which dimension is larger. It runs on
 * construction and on every configuration change, where resizeView rescales the margins for the
 * new screen. The code casts the parent to a FrameLayout and the context to an Activity.
 */
package com.veltetor.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.ScreenUtils;
import com.veltetor.base.utils.LogUtils;

public class FullScreenToggleView extends ImageView implements View.OnClickListener {

    private ToggleListener mToggleListener;
    private float mDownX, mDownY;
    private boolean mMoveEnough = false;
    private int mScreenWidth, mScreenHeight, mDisX, mDisY;
    private boolean mFirstTouch = true;
    /**
     * Holds Configuration orientation constants (1 portrait, 2 landscape), the same values that
     * are saved under "octopus_screen_port".
     */
    private int mScreenOrientation = 1;
    private int size = 0;
    private SharedPreferences mSPF;
    private Context mContext;

    public FullScreenToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public FullScreenToggleView(Context context, AttributeSet attrs) {
        // This chains to the three-argument constructor, so init runs twice here. It only assigns
        // the same fields and the click listener again.
        this(context, attrs, 0);
        mContext = context;
        init();
    }

    public FullScreenToggleView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeView();
    }

    private void resizeView() {
        // init updates the screen size and orientation for the new configuration before the
        // margins are worked out.
        init();
        FrameLayout.LayoutParams ps = (FrameLayout.LayoutParams) this.getLayoutParams();
        ViewGroup rootView = (ViewGroup) getParent();
        int maxw;
        int maxh;
        // Only a button away from the left edge (margin above 0) is moved horizontally, and a
        // left-docked one stays at 0. maxw picks the width for the new orientation, and the new
        // left margin is mScreenWidth - mScreenHeight + maxw - size.
        if (ps.leftMargin > 0) {
            maxw = rootView.getWidth();
            if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                maxw = ScreenUtils.getScreenWidth((Activity) mContext);
            } else if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                maxw = ScreenUtils.getActivityHeight((Activity) mContext);
            }
            ps.leftMargin = mScreenWidth - mScreenHeight + maxw - size;

        }
        maxh = rootView.getHeight();
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            maxh = ScreenUtils.getActivityHeight((Activity) mContext);
        } else if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxh = ScreenUtils.getScreenWidth((Activity) mContext);
        }
        maxh -= getTopOffset((Activity) mContext);
        // A button at or below the bottom limit is pinned to the new bottom. Otherwise its top
        // keeps its proportion: a topMargin of 500 against a range of 1000 is 0.5, and against a
        // new range of 600 that floors to 300. The LayoutParams object is changed in place.
        if (ps.topMargin >= maxh - size) {
            ps.topMargin = mScreenHeight - mScreenWidth + maxh - size;
        } else {
            double sp = (float) ps.topMargin / (maxh - size) * (mScreenHeight - mScreenWidth + maxh - size);
            ps.topMargin = (int) Math.floor(sp);
        }
        LogUtils.logDebug("", "onConfigchanged l:" + ps.leftMargin + "" + ps.topMargin);
    }

    /**
     * 根据保存的位置计算布局参数
     *
     * @param rootView
     */
    public FrameLayout.LayoutParams getDragViewLayoutParams(Activity activity, ViewGroup rootView) {
        // Without a root view there is nothing to measure against, so no params are returned.
        if (rootView == null) {
            return null;
        }
        int size = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.drag_view_size);
        int topOff = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.webview_progress_height)
                + ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.title_bar_padding);
        // topY is the title bar height minus the progress and padding offsets. It is added to the
        // top on first launch and in the rotation scaling.
        int topY = ResourceUtils.getDimensionPixelOffset(Browser.getApplication(), R.dimen.top_title_bar_hight) - topOff;
        FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(size, size);

        SharedPreferences mSp;
        if (activity != null) {
            mSp = activity.getSharedPreferences("fullscreen_preference", Context.MODE_PRIVATE);
        } else {
            mSp = Browser.getApplication().getSharedPreferences("fullscreen_preference", Context.MODE_PRIVATE);
        }

        //默认右边
        int l = mSp.getInt("octopus_left_marg", rootView.getRight() == 0 ? ScreenUtils.getScreenWidth(Browser.getApplication()) - size : rootView.getRight() - size);
        // With nothing saved, the button defaults to the bottom right of the root. If the root is
        // not laid out yet (right or bottom still 0), screen size is used instead, and the top
        // also subtracts status bar and topOff.
        int t = mSp.getInt("octopus_top_marg", rootView.getBottom() == 0 ? ScreenUtils.getScreenHeight(Browser.getApplication()) - size - ScreenUtils.getStatusBarHeight(activity) - topOff : rootView.getBottom() - size);
        // A saved value of 0 means no orientation has been recorded, which skips the rotation
        // adjustment below.
        int lastOri = mSp.getInt("octopus_screen_port", 0);
        int currentOri = ScreenUtils.isPortrait(activity) ? 1 : 2;
        //横竖屏变换坐标调整
        if (currentOri != lastOri && lastOri != 0) {
            // When the orientation differs from the saved one, the top is scaled by t /
            // (getTopHeight() - size - status bar - topOff) onto rootBottom - size + topY. The
            // left becomes the right-docked position if it was not 0, and 0 otherwise.
            int tbot = rootView.getBottom();
            int troot = rootView.getRight();
            t = (int) ((tbot - size + topY) * ((float) (t) / (getTopHeight() - size - ScreenUtils.getStatusBarHeight(activity) - topOff)));
            l = getRightWidth(l, troot, size);
            mScreenOrientation = currentOri;
        }
        //新装与更新第一次进入
        boolean first = mSp.getBoolean("first_time", true);
        // The one-time downward shift by topY happens only on a launch that is both first and
        // first since update while "first_time" is still set. commit writes the flag
        // synchronously, so it is cleared before the next read.
        if (Browser.isFirstLaunch() && Browser.isFirstLaunchSinceUpdate() && first) {
            t = t + topY;
            mSp.edit().putBoolean("first_time", false).commit();
        }
        // The clamp applies only once the root is laid out. For example, with screen height 1920,
        // size 120, status bar 60 and topOff 40, the top can be at most 1700.
        if (rootView.getBottom() > 0)
            t = Math.min(t, ScreenUtils.getScreenHeight(Browser.getApplication()) - size - ScreenUtils.getStatusBarHeight(activity) - topOff);
        LogUtils.logDebug("", "" + l + "" + t + "  isFirst:" + Browser.isFirstLaunchSinceUpdate() + "  " + Browser.isFirstLaunch());
        ps.gravity = Gravity.NO_GRAVITY;
        ps.setMargins(l, t, 0, 0);
        // The result is saved at once so the next call reads it back. The orientation saved is
        // mScreenOrientation, which changes only in the rotation branch or in init.
        recordParams(l, t);
        return ps;
    }


    private int getTopHeight() {
        int sh = ScreenUtils.getScreenWidth(Browser.getApplication());
        return sh;
    }

    private int getTopOffset(Activity act) {
        // Progress bar height plus status bar height. resizeView subtracts this from the available
        // height.
        return ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.webview_progress_height) + ScreenUtils.getStatusBarHeight(act);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch switches the image to the drag background once. After that the flag
        // stays false.
        if (mFirstTouch) {
            mFirstTouch = false;
            setImageResource(R.drawable.dra_fullscreen_key_bg);
        }
        FrameLayout.LayoutParams ps = (FrameLayout.LayoutParams) this.getLayoutParams();
        // mDisX and mDisY are the finger's offset inside the view, recorded on ACTION_DOWN, so x
        // and y become the view's new left and top. The DOWN branch itself never uses them.
        int x = Math.round(event.getRawX()) - mDisX;
        int y = Math.round(event.getRawY()) - mDisY - 0;
        ViewGroup tpa = (ViewGroup) getParent();
        if (tpa != null) {
            int maxw = tpa.getRight();
            int minx = tpa.getLeft();
            int miny = ((ViewGroup) getParent()).getTop();
            int maxh = tpa.getBottom();
            int imw = getWidth();
            int imh = getHeight();

            // x and y are clamped to the parent bounds: below the minimum snaps to 0, and past the
            // far edge lines the view's edge up with the parent's. For example, with a parent from
            // 0 to 1080, a 120-wide view and x of 1000, x becomes 960.
            if (x < minx) {
                x = 0;
            } else if (x + imw > maxw - minx) {
                x = maxw - imw - minx;
            }
            if (y < miny) {
                y = 0;
            } else if (y + imh > maxh - miny) {
                y = maxh - imh - miny;
            }
            int l, t;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mMoveEnough = false;
                    mDisX = Math.round(event.getRawX()) - this.getLeft();
                    mDisY = Math.round(event.getRawY()) - this.getTop();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    StatsReporter.report(new String[]{});
                    // A move of more than 5 pixels on either axis counts as a drag, which later
                    // stops the click.
                    if (Math.abs(mDownX - event.getRawX()) > 5 ||
                            Math.abs(mDownY - event.getRawY()) > 5) {
                        mMoveEnough = true;
                    }
                    // The button docks to whichever half of the screen the finger was released
                    // over. With width 1080 and release at 700 it docks right, with left margin
                    // 1080 - 120 - 0 = 960.
                    if (event.getRawX() > mScreenWidth / 2) {
                        x = maxw - imw - minx;
                        l = x;
                    } else {
                        x = 0;
                        l = 0;
                    }
                    t = y;
                    ps.setMargins(x, y, 0, 0);
                    this.setLayoutParams(ps);
                    recordParams(l, t);
                    break;
                case MotionEvent.ACTION_MOVE:
                    ps.setMargins(x, y, 0, 0);
                    this.setLayoutParams(ps);
                    break;
            }

        }
        // After a drag, the pressed state is cleared and the event is consumed, so super never
        // gets the UP and no click fires. ACTION_DOWN resets mMoveEnough first, so a new gesture
        // reaches super again.
        if (mMoveEnough) {
            this.setPressed(false);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void recordParams(int l, int t) {
        // The preferences are fetched lazily on first save and reused afterwards.
        if (mSPF == null) {
            mSPF = getContext().getSharedPreferences("fullscreen_preference", Context.MODE_PRIVATE);
        }
        // Each value goes through its own editor and apply(), so the three writes are asynchronous
        // and separate.
        mSPF.edit().putInt("octopus_left_marg", l).apply();
        mSPF.edit().putInt("octopus_top_marg", t).apply();
        mSPF.edit().putInt("octopus_screen_port", mScreenOrientation).apply();
    }

    void init() {
        size = getResources().getDimensionPixelSize(R.dimen.drag_view_size);
        mScreenWidth = ScreenUtils.getScreenWidth(Browser.getApplication());
        mScreenHeight = ScreenUtils.getScreenHeight(Browser.getApplication());
        // Orientation comes from the screen dimensions rather than the configuration. Equal width
        // and height counts as landscape.
        mScreenOrientation = mScreenHeight > mScreenWidth ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (mToggleListener != null) {
            mToggleListener.onToggleClick();
        }
    }

    public void setToggleListener(ToggleListener toggleListener) {
        this.mToggleListener = toggleListener;
    }


    public interface ToggleListener {
        void onToggleClick();
    }

    /**
     * Returns the right-docked left margin (troot - size) for a nonzero l, and 0 otherwise, so a
     * left-docked button stays on the left after rotation.
     */
    private int getRightWidth(int l, int troot, int size) {

        int w = 0;

        if (l != 0) {
            w = troot - size;
        }
        return w;
    }
}
