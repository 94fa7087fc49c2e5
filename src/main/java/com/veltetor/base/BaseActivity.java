/*
 * Base for the app's activities, tying each one into night mode, the immersive status bar, a
 * shared navigation bar, stats and host lifecycle callbacks. onCreate reads the stored night-mode
 * flag, registers with WebConfig, ActivityTracker and push, and sets up ImmersionBar; onDestroy
 * undoes these registrations. Later night-mode changes arrive through nightModeListener, which
 * updates the mask overlay, the flag, the status bar font and the nav bar together. Subclasses get
 * their nav bar views bound by setContentView and can attach HostLifecycleCallback objects that
 * are notified on create, resume and destroy.
 */
package com.veltetor.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityHelper;
import com.veltetor.base.utils.ActivityTracker;
import com.veltetor.push.PushManager;
import com.veltetor.utils.StatusBarHelper;
import com.veltetor.utils.ThemeViews;
import com.veltetor.webframe.WebConfig;
import com.gyf.barlibrary.FlymeOSStatusBarFontUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.OSUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Read from preferences in onCreate and updated by the listener; every theming method here
     * reads it.
     */
    public boolean mIsModeNight = false;

    //导航栏相关
    protected ViewGroup navBarView;
    /**
     * Bound by setContentView and null when the layout has no view with the matching id.
     */
    protected ImageView backView;
    protected TextView titleView;
    protected View barDividerView;//头部下边框

    protected View mNightView;
    /**
     * Created lazily by addActivityLifecycleCallback; callbacks added after onCreate miss
     * onHostCreate.
     */
    protected List<HostLifecycleCallback> mActivityLifecycleCallbackList;
    /**
     * When false, the status bar text stays light even in day mode.
     */
    private boolean statusBarDarkFontEnabled = true;//默认可以修改状态栏字体颜色

    /**
     * Read in onCreate, so a subclass must set it before calling super.onCreate to skip the stored
     * night flag; the listener also checks it on every change.
     */
    protected boolean isSupportNightMode = true;// 子类判断是否需要响应夜间模式切换事件

    /**
     * 为了实现中途切换日夜间模式Mask只被添加一次，所以将在创建mask前将其实例化
     */
    public View getNightView() {
        if (mNightView == null) {
            mNightView = new View(this);
        }
        return mNightView;
    }

    /**
     * Shows or hides a full-window overlay tinted with night_mode_mask that neither takes focus
     * nor receives touches. Because getNightView reuses a single View, the view added here is the
     * same one removed later.
     */
    void applyNightMask(Boolean isModeNight) {
        if (isModeNight) {
            View view = getNightView();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM;
            params.y = 10;
            view.setBackgroundResource(R.color.night_mode_mask);
            view.setId(R.id.night_view);
            view.postInvalidate();
            // Adding a view that already has a parent throws, e.g. when night mode is applied
            // twice in a row, so the failure is logged instead of crashing.
            try {
                addContentView(view, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            View view = getNightView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.window_bg);
        }
        // Must run before any content is added, so subclasses should call setContentView only
        // after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(isSupportNightMode) {
            mIsModeNight = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("reader_mode_night_53",false);
        }

        WebConfig.getInstance().registerNightModeListener(nightModeListener);
        ActivityTracker.getInstance().register(this);
        if (PushManager.getPushHelper() != null){
            PushManager.getPushHelper().onActivityCreate(this);
        }
        // Only callbacks added before this point, e.g. in a subclass before super.onCreate,
        // receive onHostCreate.
        if(mActivityLifecycleCallbackList != null && !mActivityLifecycleCallbackList.isEmpty()) {
            for(HostLifecycleCallback callback : mActivityLifecycleCallbackList) {
                if(callback != null) {
                    callback.onHostCreate();
                }
            }
        }
        // Night mode gets light status bar text, and day mode gets dark text at 0.2 alpha,
        // matching the rule in updateStatusBarFontColor when dark font is enabled.
        immersionBar=ImmersionBar.with(this);
        immersionBar.keyboardMode(0);
        if (mIsModeNight) {
            immersionBar.statusBarDarkFont(false);
        }else {
            immersionBar.statusBarDarkFont(true,0.2f);
        }
        immersionBar.init();

    }

    private WebConfig.NightModeListener nightModeListener = new WebConfig.NightModeListener(){
        @Override
        public void onNightModeChanged(boolean isNightMode) {
            // Changes are skipped for finishing or destroyed activities and for subclasses that
            // opt out of night mode.
            if (isActivityFinished() || !isSupportNightMode) {
                return;
            }
            // Order matters: the mask is toggled from the new value, then mIsModeNight is updated
            // before the status bar and nav bar read it.
            applyNightMask(isNightMode);
            setAndChangeModeNight(isNightMode);
            //适配状态栏
            updateStatusBarFontColor();
            updateNavBar();
            //更新stub的状态栏颜色
            if (getWindow() != null){
                StatusBarHelper.setBackgroundColorById(getWindow().getDecorView(),R.id.immersion_bar_stub, R.color.B010,mIsModeNight);
            }
        }
    };


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binds the shared nav bar views by id after inflation; the back button finishes the
        // activity unless it is replaced through setOnClickBackListener.
        navBarView = (ViewGroup) findViewById(R.id.vg_nav_bar);
        titleView = (TextView) findViewById(R.id.tv_nav_bar_title);
        backView = (ImageView) findViewById(R.id.iv_nav_bar_back);
        barDividerView = findViewById(R.id.view_bar_divider);
        if(backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        // Applies the current theme immediately so a freshly inflated nav bar matches the mode.
        updateNavBar();
    }


    protected void updateNavBar() {
        ThemeViews.setPrimaryBackground(navBarView, mIsModeNight);
        ThemeViews.setPrimaryTextColor(titleView, mIsModeNight);
        ThemeViews.setBackImage(backView, mIsModeNight);
        ThemeViews.setPanelBackground(barDividerView,mIsModeNight);
    }

    protected void setTitle(String title){
        if (titleView != null){
            titleView.setText(title);
        }
    }


    protected void setOnClickBackListener(View.OnClickListener clickListener){
        if (backView != null && clickListener != null) {
            backView.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.onActivityResume(this);
        if(mActivityLifecycleCallbackList != null && !mActivityLifecycleCallbackList.isEmpty()) {
            for(HostLifecycleCallback callback : mActivityLifecycleCallbackList) {
                if(callback != null) {
                    callback.onHostResume();
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsReporter.onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        // The leak workaround runs only on API 23 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            ActivityHelper.fixMemoryLeak((Context) this);
        }
        if(mActivityLifecycleCallbackList != null && !mActivityLifecycleCallbackList.isEmpty()) {
            for(HostLifecycleCallback callback : mActivityLifecycleCallbackList) {
                if(callback != null) {
                    callback.onHostDestroy();
                }
            }
            // Cleared after every callback has received onHostDestroy, so none of them stays
            // referenced.
            mActivityLifecycleCallbackList.clear();
        }
        // The listener is an inner object holding this activity, so it is unregistered to stop the
        // WebConfig singleton from holding it.
        WebConfig.getInstance().unregisterNightModeListener(nightModeListener);
        super.onDestroy();
        if (immersionBar != null){
            immersionBar.destroy();
        }
        ActivityTracker.getInstance().unregister(this);
    }

    private ImmersionBar immersionBar;
    /**
     * Lets subclasses apply the mask for the current mode, e.g. once their content is in place.
     */
    protected void createMask() {
        applyNightMask(mIsModeNight);
    }

    /**
     * Only stores the flag; the caller or the listener updates the theming separately.
     */
    public void setAndChangeModeNight(boolean v) {
        mIsModeNight = v;
    }

    public boolean getIsModeNight() {
        return mIsModeNight;
    }

    public void addActivityLifecycleCallback(HostLifecycleCallback callback) {
        if(mActivityLifecycleCallbackList == null) {
            mActivityLifecycleCallbackList = new ArrayList<>(2);
        }
        mActivityLifecycleCallbackList.add(callback);
    }

    public boolean isActivityFinished(){
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        return (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()));
    }

    public interface HostLifecycleCallback {
        void onHostCreate();

        void onHostResume();

        void onHostDestroy();
    }

    /**
     * 修改输入法的模式
     * @param mode 模式
     */
    public void setkeyboardMode(int mode) {
        // Has an effect only after onCreate has created immersionBar.
        if (immersionBar != null) {
            immersionBar.keyboardMode(mode);
        }
    }

    /**
     * 默认设置状态栏字体颜色可修改
     * @param statusBarDarkFont
     */
    public void setStatusBarDarkFont(boolean statusBarDarkFont) {
        // Takes effect on the next call to updateStatusBarFontColor.
        statusBarDarkFontEnabled = statusBarDarkFont;
    }

    /**
     * 更新stub的高度和颜色以及状态栏字体颜色
     */
    protected void updateImmersionBar() {
        // Sizes and colors the immersion_bar_stub view in the decor view, then refreshes the font
        // color.
        if (getWindow() != null) {
            //设置ImmersionBar的stub的高度
            StatusBarHelper.setStatusBarHeightById(getWindow().getDecorView(), R.id.immersion_bar_stub);
            //设置stub的状态栏颜色
            StatusBarHelper.setBackgroundColorById(getWindow().getDecorView(), R.id.immersion_bar_stub, R.color.B010,mIsModeNight);
            //修改客户端状态栏字体颜色
            updateStatusBarFontColor();
        }
    }

    /**
     * 根据夜间模式和本地开关更新状态栏字体颜色
     */
    public void updateStatusBarFontColor() {
        // Dark text is used only in day mode with dark font enabled; e.g. day mode after
        // setStatusBarDarkFont(false) gives light text. On Flyme 4 or later with API 23 and above,
        // the icon darkness is also set to match.
        if (!isActivityFinished() && immersionBar != null) {
            boolean status = false;
            if (!mIsModeNight && statusBarDarkFontEnabled){
                status = true;
                immersionBar.statusBarDarkFont(true,0.2f);
            }else {
                immersionBar.statusBarDarkFont(false);
            }
            immersionBar.init();
            if (OSUtils.isFlymeOS4Later()){
                if (Build.VERSION.SDK_INT >= 23){
                    FlymeOSStatusBarFontUtils.setStatusBarDarkIcon(this,status);
                }
            }
        }
    }
}
