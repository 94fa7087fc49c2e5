/*
 * Wraps a pluggable PluginManager2 behind a lazily created singleton and gates most calls on the
 * flavor-based restricted flag, the master switch and an initialized flag. The constructor loads
 * the real SDK class by reflection and falls back to a logging-only manager when loading fails or
 * the flavor is restricted. Until init succeeds, isEnabled is false, so gated calls return early
 * or return false.
 */
package com.veltetor.planet;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.compats.plugin.PluginManager2;
import com.veltetor.compats.plugin.PluginModule;
import com.veltetor.compats.plugin.PluginParams;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.starunion.taskcenter.TaskCenterLoader;
import com.veltetor.utils.BrowserFlavor;

public class PlanetSdkManager {

    private static volatile PlanetSdkManager instance = null;
    private PluginManager2 planetManager;
    /**
     * Set only by init once its checks pass and never reset; a later switch-off is still caught
     * because isEnabled rereads the switch.
     */
    private volatile boolean initialized = false;
    private static volatile boolean loggedIn = false;
    /**
     * Computed once at class load; true for the daohang, OEM, JS and unnamed flavors, and it
     * forces the default manager.
     */
    public static final boolean restricted = BrowserFlavor.isDaohangFlavor()
            || BrowserFlavor.isOemBrowser() || BrowserFlavor.isJsBrowser()
            || BrowserFlavor.isUnnamedFlavor();

    //planet listener
    PluginModule appHelper = new PluginModule() {

    };

    /**
     * Any of the three caught reflection exceptions is printed and leaves planetManager null,
     * which the check below replaces with the default manager.
     */
    private PlanetSdkManager() {
        if (!restricted) {
            try {
                // 通过反射加载PlanetSDK实现,未打包时使用默认实现
                planetManager = (PluginManager2) Class.forName("com.veltetor.planetsdk.PlanetSDKManager").newInstance();
                planetManager.setListener(appHelper);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (planetManager == null) {
                planetManager = createDefaultManager();
            }
        } else {
            planetManager = createDefaultManager();
        }
    }

    public static PlanetSdkManager getInstance() {
        if (instance == null) {
            synchronized (PlanetSdkManager.class) {
                if (instance == null) {
                    instance = new PlanetSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Checks run as switch, flavor, then null application; any failure returns before initialized
     * is set, so a later call can still initialize.
     */
    public void init(Application application) {
        LogUtils.info("initBrowser", "init PlanetSDK");
        if (!StarSwitchUtils.isMasterSwitchOn()) {
            return;
        }
        if (restricted) {
            return;
        }
        if (application == null) {
            return;
        }
        initialized = true;
        if (planetManager != null) {
            planetManager.init(application);
        }
    }

    /**
     * isLogin is false whenever isEnabled is, so before init this still calls initWithAppKey on
     * non-restricted flavors, passing passid as account id and the user cookie as key.
     */
    public void initPlanetLogin(Application application) {
        if (restricted) {
            return;
        }
        if (!getInstance().isLogin()) {
            String accountAuthKey = AccountManager.getInstance().getUserCookie();
            String accountId = AccountManager.getInstance().getPassid();
            if (planetManager != null) {
                planetManager.initWithAppKey(application, accountId, accountAuthKey);
            }
        }
    }

    /**
     * 初始化sdk广告功能
     */
    public void initAds() {
        if (!isEnabled()) {
            return;
        }
        // appKey stays empty when logged out or when the cookie is null or empty, so reportEvent
        // always receives a non-null string.
        String appKey = "";
        if (AccountManager.getInstance().isLogined()) {
            appKey = AccountManager.getInstance().getUserCookie();
            if (TextUtils.isEmpty(appKey)) {
                appKey = "";
            }
        }
        if (planetManager != null) {
            planetManager.reportEvent(Browser.getApplication().getApplicationContext(),
                    appKey);
        }
    }

    public void login(Context context, String accountId, String url,
                      boolean isAd) {
        if (!isEnabled()) {
            return;
        }
        if (planetManager != null) {
            planetManager.openPage(context, accountId, url, isAd);
        }
    }

    /**
     * The task list is reloaded, user state cleared and a refresh notified before the plugin's
     * destroy is called.
     */
    public void initTaskCenter() {
        if (!isEnabled()) {
            return;
        }
        TaskCenterLoader.loadTasks(new TaskCenterLoader.TaskListCallback());
        StarTaskCenterManager.getInstance().clearUserState();
        StarTaskCenterManager.getInstance().notifyTasksRefreshed();
        if (planetManager != null) {
            planetManager.destroy();
        }
    }

    /**
     * With the default manager isReady always returns false, so this stays false when the SDK
     * class could not be loaded.
     */
    public boolean isLogin() {
        if (!isEnabled()) {
            return false;
        }
        if (planetManager != null) {
            return planetManager.isReady();
        }
        return false;
    }

    public void loadTaskList(Context context, PluginParams params) {
        if (!isEnabled()) {
            return;
        }
        if (context == null) {
            return;
        }
        if (planetManager != null) {
            planetManager.startPlugin(context, params);
        }
    }

    private boolean isEnabled() {
        boolean switchOn = StarSwitchUtils.isMasterSwitchOn();
        return !restricted && initialized && switchOn;
    }

    /**
     * 处理deeplink
     *
     * @return 是否已处理
     */
    public boolean loadDeeplink(Context context, String url) {
        // Null context or empty url returns false before the enabled check, meaning the link was
        // not handled.
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        if (!isEnabled()) {
            return false;
        }
        // Both branches end in loadPlugin; only the not-ready branch first runs initPlanetLogin.
        // true means the url was handed on, since loadPlugin returns nothing.
        if (isLogin()) {
            if (planetManager != null) {
                planetManager.loadPlugin(context, url);
            }
        } else {
            //需要兼容未登录的情况
            initPlanetLogin(Browser.getApplication());
            if (planetManager != null) {
                planetManager.loadPlugin(context, url);
            }
        }
        return true;
    }

    /**
     * 默认PlanetSdk实现,仅打印日志
     */
    public PluginManager2 createDefaultManager() {
        // Every method only logs; isReady returning false keeps deeplinks on the initPlanetLogin
        // path.
        return new PluginManager2() {
            @Override
            public void setListener(PluginModule pluginModule) {
                LogUtils.debug("PlanetSDKHelper", "DefPlanetManager - setAppPlanetHelper");
            }

            @Override
            public void init(Application application) {
                LogUtils.debug("PlanetSDKHelper", "DefPlanetManager - init");
            }

            @Override
            public void initWithAppKey(Application application, String s, String s1) {
                LogUtils.debug("PlanetSDKHelper", "DefPlanetManager - initPlanerLogin");
            }

            @Override
            public void loadPlugin(Context context, String s) {
                LogUtils.debug("PlanetSDKHelper", "DefPlanetManager - loadSDKDeeplink");
            }

            @Override
            public void reportEvent(Context context, String s) {
                LogUtils.debug("PlanetSDKHelper", "DefPlanetManager - initMobileAds");
            }

            @Override
            public void openPage(Context context, String s, String s1, boolean b) {
                LogUtils.debug("PlanetSDKHelper", "DefPlanetManager - login");
            }

            @Override
            public boolean isReady() {
                LogUtils.debug("PlanetSDKHelper", "DefPlanetManager - isLogin");
                return false;
            }

            @Override
            public void destroy() {
                LogUtils.debug("PlanetSDKHelper", "DefPlanetManager - logout");
            }

            @Override
            public void startPlugin(Context context, PluginParams pluginParams) {
                LogUtils.debug("PlanetSDKHelper", "DefPlanetManager - getTaskList");
            }
        };
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }
}
