/*
 * A bottom navigation bar container that inflates nav_bar, shows an incognito icon when private
 * mode is on, and colours its ripple tab container for day or night. It holds the presenter that
 * owns tab state: getBottomBarType asks it for the current tab, and setNightMode forwards to it.
 * Touches are ignored until setHomeBeenInit(true) is called. Every touch first turns off touch
 * handling in the address bar service.
 */
package com.veltetor.bottomnav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.widget.RippleView;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.webframe.AddressBarService;
import com.veltetor.webframe.WebConfig;

/**
 * <p>
 * 底部导航栏布局
 * </p>
 */
public class BottomNavBarLayout extends FrameLayout {
    @BindView(R.id.bottom_nav_bar_container)
    RippleView mTabContainer;
    @BindView(R.id.incognito_icon)
    ImageView mIncogintoImage;


    private BottomNavBarPresenter presenter;
    private boolean nightMode;
    /**
     * Gates touch dispatch; it stays false until setHomeBeenInit(true) is called.
     */
    private boolean homeBeenInit;

    public void setHomeBeenInit(boolean homeBeenInit) {
        this.homeBeenInit = homeBeenInit;
    }

    public int getBottomBarType() {
        // -1 means no presenter has been set yet.
        return presenter != null ? presenter.getCurrentTab() : -1;
    }

    public BottomNavBarLayout(Context context) {
        this(context, null);
    }

    public BottomNavBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nav_bar, this);
        // Binding must follow the inflate, because the bound ids live in nav_bar.
        ButterKnife.bind(this);
        setBackground(null);
        if (mTabContainer != null) {
            mTabContainer.setGravity(Gravity.CENTER);
        }
        if (mIncogintoImage != null) {
            boolean bIncognitoMode = WebConfig.getInstance().isPrivateMode();
            // Sets only the initial state; later changes arrive through setIncognitoVisible.
            mIncogintoImage.setVisibility(bIncognitoMode ? VISIBLE : GONE);
        }
    }

    public void setPresenter(BottomNavBarPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Looked up on every touch event and before the init check, so the address bar loses touch
        // even while this bar ignores the event.
        AddressBarService.Listener addressBarService = ServiceRegistry.getInstance().getService(
                "BrowserActivity_Addressbarservice", AddressBarService.Listener.class);
        if (addressBarService != null) {
            addressBarService.setTouchEnabled(false);
        }
        if (!homeBeenInit) {
            // Returning false for ACTION_DOWN means this view does not take the gesture, so the
            // later events of that gesture are not sent here.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setIncognitoVisible(boolean visible) {
        if (mIncogintoImage != null) {
            mIncogintoImage.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        if (presenter != null) {
            // The presenter is updated before the colours change. With no presenter set, only the
            // colours change.
            presenter.setNightMode(nightMode);
        }
        if (mTabContainer != null) {
            if (nightMode) {
                mTabContainer.setBackgroundColor(this.getResources().getColor(R.color.B011));
                mTabContainer.setRippleColor(ResourceUtils.getColor(Browser.getApplication(), R.color.ripple_common_color_night));
            } else {
                mTabContainer.setBackgroundColor(this.getResources().getColor(R.color.B010));
                mTabContainer.setRippleColor(ResourceUtils.getColor(Browser.getApplication(), R.color.ripple_common_color));
            }
        }
    }

    public RippleView getTabContainer() {
        return mTabContainer;
    }

    /**
     * Does nothing until the container has been bound.
     */
    public void startRipple(int touchIndex, int touchXLocationInTab) {
        if (mTabContainer != null) {
            mTabContainer.startRipple(touchIndex, touchXLocationInTab);
        }

    }

}
