/*
 * Shared base for bottom-bar presenters. It stores the context, the layout and the initial
 * night-mode flag. It then subscribes to the event bus, to the update and feedback hint managers
 * as an Observer, and to two WebConfig keys. Private-mode changes toggle the layout's incognito
 * icon, while download-hint changes call the subclass's refresh.
 */
package com.veltetor.bottomnav;

import android.content.Context;

import com.veltetor.Browser;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.update.FeedBackHintManager;
import com.veltetor.update.UpdateHintManager;
import com.veltetor.webframe.WebConfig;

import java.util.Observer;

/**
 * <p>
 * 底部导航栏presenter
 * </p>
 */

public abstract class BottomNavBarPresenter implements Observer {
    protected Context context;
    protected BottomNavBarLayout layout;
    protected boolean nightMode;
    protected int currentTab;

    public BottomNavBarPresenter(Context context, BottomNavBarLayout layout) {
        // Registration happens inside this constructor, so it runs before the subclass's own field
        // initializers and constructor body.
        initialize(context, layout);
    }

    public BottomNavBarPresenter(BottomNavBarLayout layout) {
        // Without a layout, the application context is used instead.
        initialize(layout != null ? layout.getContext() : Browser.getApplication(), layout);
    }

    public void initialize(Context context, BottomNavBarLayout layout) {
        this.context = context;
        this.layout = layout;
        nightMode = WebConfig.getInstance().isNightMode();
        register2();
    }

    /**
     * Each call must be balanced by unregister2; otherwise the bus, both hint managers and
     * WebConfig keep references to this presenter.
     */
    public void register2() {
        BusProvider.getInstance().register(this);
        UpdateHintManager.getInstance().addObserver(this);
        FeedBackHintManager.getInstance().addObserver(this);
        WebConfig.getInstance().register("tag_private", privateModeListener);
        WebConfig.getInstance().register("tag_download_hint", downloadHintListener);
    }

    public void unregister2() {
        UpdateHintManager.getInstance().deleteObserver(this);
        FeedBackHintManager.getInstance().deleteObserver(this);
        BusProvider.getInstance().unregister(this);
        WebConfig.getInstance().unregister("tag_private", privateModeListener);
        WebConfig.getInstance().unregister("tag_download_hint", downloadHintListener);
    }

    /**
     * These listeners are field initializers of this class, so they already exist when the
     * constructor calls register2.
     */
    private WebConfig.Listener privateModeListener = new WebConfig.Listener() {
        @Override
        public void onChanged(Boolean value) {
            // The passed value is ignored; the current private-mode state is read from WebConfig
            // instead.
            boolean bIncognitoMode = WebConfig.getInstance().isPrivateMode();
            if (layout != null) {
                layout.setIncognitoVisible(bIncognitoMode);
            }
        }
    };
    private WebConfig.Listener downloadHintListener = new WebConfig.Listener() {
        @Override
        public void onChanged(Boolean value) {
            refresh();
        }
    };

    public abstract void setNightMode(boolean isNightMode);

    /**
     * @return 当前选中的tab类型
     */
    public abstract int getCurrentTab();

    public abstract void refresh();
}
