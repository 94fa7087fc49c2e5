/*
 * Decides, from remote switch settings and stored preferences, whether to show a red-packet float,
 * a first-launch guide page or a login task guide, and starts the picture download for the guide
 * that applies. saveSwitchSettings copies switch values into preferences so shouldShowRedPacket
 * can fall back to them when no float-window switch is available. Downloads report to the listener
 * set through setCallback; GuideCallback is one such listener that, once the picture is cached,
 * reports stats and hands the key and type to BrowserActivity. One lazily created instance holds
 * the listener and an active flag.
 */
package com.veltetor.starunion.userguide;

import android.app.Activity;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.login.UserCenterManager;
import com.veltetor.starunion.adswitch.StarSwitchBean;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.taskcenter.StarPicCache;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;

import java.lang.ref.WeakReference;

public class StarGuideManager {

    /**
     * Set by activate and cleared by deactivate; within this class it is only read through
     * isActive.
     */
    private boolean active;

    private StarGuideManager() {
    }

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static StarGuideManager instance;

    /**
     * Passed to every StarPicCache.downloadPic call made here; handleLoginStatePage clears it when
     * it starts no download.
     */
    private StarPicCache.DownloadListener2 callback;

    public boolean isActive() {
        return active;
    }

    public void activate() {
        this.active = true;
    }

    public void deactivate() {
        // Deactivating an already inactive manager does nothing.
        if (!isActive()) {
            return;
        }
        this.active = false;
    }

    public static StarGuideManager getInstance() {
        if (instance == null) {
            instance = new StarGuideManager();
        }
        return instance;
    }

    public void setCallback(StarPicCache.DownloadListener2 callback) {
        this.callback = callback;
    }

    /**
     * Copies the float-window and home-welfare switches into preferences: status 1 is stored as
     * true and any other status as false, and delayDay is stored as is. A missing bean leaves its
     * earlier stored values in place, and exceptions are printed and swallowed.
     */
    public void saveSwitchSettings() {
        try {
            StarSwitchBean.DataBean.FloatWindowSwitchBean floatWindowSwitch = StarSwitchUtils.getFloatWindowSwitch();
            if (floatWindowSwitch != null) {
                PreferenceUtils.putBoolean(Browser.getApplication(), "star_red_package_switch", floatWindowSwitch.status == 1);
                PreferenceUtils.putInt(Browser.getApplication(), "star_red_package_interval", floatWindowSwitch.delayDay);
            }
            StarSwitchBean.DataBean.HomeWelfareFloat homeWelfareFloat = StarSwitchUtils.getHomeWelfareFloat();
            if (homeWelfareFloat != null) {
                PreferenceUtils.putBoolean(Browser.getApplication(), "home_red_package_switch", homeWelfareFloat.status == 1);
                PreferenceUtils.putInt(Browser.getApplication(), "home_red_package_interval", homeWelfareFloat.delayDay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both a guide-page switch and shouldShowGuidePage; the picture is fetched as type 1,
     * and the result reaches the listener set with setCallback.
     */
    public void downloadGuideImage() {
        try {
            StarSwitchBean.DataBean.GuidePageSwitchBean guidePageSwitch = StarSwitchUtils.getGuidePageSwitch();
            if (guidePageSwitch == null) {
                return;
            }
            if (shouldShowGuidePage()) {
                StarPicCache.downloadPic(guidePageSwitch.imgUrl, 1, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the type 3 gold picture when the user state is on and the type 4 guide picture
     * otherwise, and returns whether downloadPic accepted the request. A missing switch, a refused
     * task guide or an exception all end at the false return below.
     */
    public boolean handleLoginStatePage() {
        try {
            StarSwitchBean.DataBean.FloatWindowSwitchBean floatWindowSwitch = StarSwitchUtils.getFloatWindowSwitch();
            if (floatWindowSwitch != null && shouldShowTaskGuide()) {
                String picUrl = floatWindowSwitch.loginGetGoldImg;
                int type = 3;
                if (!StarTaskCenterManager.getInstance().isUserStateOn()) {
                    picUrl = floatWindowSwitch.loginGetGoldGuideImg;
                    type = 4;
                }
                LogUtils.debug("StarRedPackageDataManager", "StarRedPackageDataManager.handleLoginStatePage: type = " + type + ", picUrl = " + picUrl);
                return StarPicCache.downloadPic(picUrl, type, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when no download was started, so the listener is dropped.
        setCallback(null);
        return false;
    }

    /**
     * A red packet is offered only to logged-out users with the master switch on, KitKat or later,
     * and no stored record of having received red packets; then the switch and the time since the
     * last showing decide.
     */
    public boolean shouldShowRedPacket() {
        if (AccountManager.getInstance().isLogined()) {
            return false;
        }
        if (!StarSwitchUtils.isMasterSwitchOn()) {
            return false;
        }
        if (!StarSwitchManager.isKitKatOrLater()) {
            return false;
        }
        if (PreferenceUtils.getBoolean(Browser.getApplication(), "receive_red_packets", false)) {
            return false;
        }
        // Seven days is the default interval when neither a switch bean nor a stored interval
        // exists.
        int delayDay = 7;
        boolean redSwitch;
        StarSwitchBean.DataBean.FloatWindowSwitchBean floatWindowSwitch = StarSwitchUtils.getFloatWindowSwitch();
        if (floatWindowSwitch != null) {
            delayDay = floatWindowSwitch.delayDay;
            redSwitch = floatWindowSwitch.status == 1;
        } else {
            // These stored values are the ones saveSwitchSettings writes.
            delayDay = PreferenceUtils.getInt(Browser.getApplication(), "star_red_package_interval", delayDay);
            redSwitch = PreferenceUtils.getBoolean(Browser.getApplication(), "star_red_package_switch", true);
        }
        if (!redSwitch) {
            return false;
        }
        // The last show time is kept as a string; an empty or unparsable value becomes 0, which
        // shows the packet at once.
        String lastShowTime = PreferenceUtils.getString(Browser.getApplication(), "my_menu_star_red_package_last_show_time", "");
        long lastTime;
        try {
            lastTime = Long.parseLong(lastShowTime);
        } catch (Exception e) {
            e.printStackTrace();
            lastTime = 0;
        }
        if (lastTime == 0) {
            return true;
        }
        // Example: delayDay 3 gives 3 × 86400000 = 259200000 ms, so the packet shows once more
        // than three days have passed; delayDay 0 or negative falls back to 7 days (604800000 ms).
        // The long constant keeps the product from overflowing int.
        return (System.currentTimeMillis() - lastTime) > (delayDay > 0 ? delayDay : 7) * 86400000L;
    }

    /**
     * The first-launch guide needs a first launch, no stored opened flag (StarGuidePage sets it
     * when a type 1 page is shown), PlanetLight installed, the master switch on, KitKat or later,
     * and a guide switch with status 1.
     */
    public boolean shouldShowGuidePage() {
        if (!Browser.isFirstLaunch()) {
            return false;
        }
        if (PreferenceUtils.getBoolean(Browser.getApplication(), "star_guide_page_opened", false)) {
            return false;
        }
        if (!UserCenterManager.isPlanetLightInstalled()) {
            return false;
        }
        if (!StarSwitchUtils.isMasterSwitchOn()) {
            return false;
        }
        if (!StarSwitchManager.isKitKatOrLater()) {
            return false;
        }
        StarSwitchBean.DataBean.GuidePageSwitchBean guidePageSwitch = StarSwitchUtils.getGuidePageSwitch();
        if (guidePageSwitch == null) {
            return false;
        }
        return guidePageSwitch.status == 1;
    }

    /**
     * The logged-in counterpart of the red-packet check: it needs login, the master switch, KitKat
     * or later, and a task guide switch with status 1.
     */
    public boolean shouldShowTaskGuide() {
        if (!AccountManager.getInstance().isLogined()) {
            return false;
        }
        if (!StarSwitchUtils.isMasterSwitchOn()) {
            return false;
        }
        if (!StarSwitchManager.isKitKatOrLater()) {
            return false;
        }
        StarSwitchBean.DataBean.TaskGuidePageSwitch taskGuidePageSwitch = StarSwitchUtils.getTaskGuidePageSwitch();
        if (taskGuidePageSwitch == null) {
            return false;
        }
        return taskGuidePageSwitch.status == 1;
    }

    /**
     * Holds the activity through a weak reference so a pending download does not keep it alive.
     */
    public static class GuideCallback implements StarPicCache.DownloadListener2 {

        private WeakReference<Activity> activityRef;

        public GuideCallback(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess3(String key, int type) {
            // The activity may already be gone by the time the download finishes.
            Activity activity = activityRef != null ? activityRef.get() : null;
            if (!ActivityUtils.isActivityValid(activity)) {
                return;
            }
            // Only a non-empty key whose picture is cached leads to display, and only in a
            // BrowserActivity. The "got" events match the type 4 picture chosen when the user
            // state is off, and the "getsuccess" events match type 3.
            if (!TextUtils.isEmpty(key) && StarPicCache.isPicCached(key)) {
                if (activity instanceof BrowserActivity) {
                    if (!StarTaskCenterManager.getInstance().isUserStateOn()) {
                        StatsReporter.reportEvent("redbag_got_show");
                        StatsReporter.reportEvent("redbag_got_show_homepage");
                    } else {
                        StatsReporter.reportEvent("redbag_getsuccess_show");
                        StatsReporter.reportEvent("redbag_getsuccess_show_homepage");
                    }
                    ((BrowserActivity) activity).handleStarGuidePageShowLogic(key, type);
                }
            }
        }

        @Override
        public void onFail() {
            // A failed download is only logged; nothing is shown.
            LogUtils.error("StarRedPackageDataManager", "DownloadStarGuidePageCallback->onError");
        }

    }

}
