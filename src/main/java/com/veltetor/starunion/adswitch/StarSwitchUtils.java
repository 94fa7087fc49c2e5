/*
 * Gives feature code null-safe access to the switch configuration. Each accessor returns a
 * sub-switch only when the master switch status is exactly 1 and returns null otherwise, so null
 * means off. The exception is getLoginGuideSwitch, which ignores the master switch. Most methods
 * read the in-memory bean. isAutoLoginOn and getUnionLoginSwitch instead parse the stored JSON on
 * each call, so they reflect the last persisted value.
 */
package com.veltetor.starunion.adswitch;

public class StarSwitchUtils {

    public static boolean isMasterSwitchOn() {
        StarSwitchBean bean = StarSwitchManager.getInstance().getBean();
        // Status 2 and a missing status (0) both give false, as do a null bean or a null data
        // object.
        return (bean != null && bean.data != null && bean.data.masterSwitch != null && bean.data.masterSwitch.status == 1);
    }

    public static StarSwitchBean.DataBean.MenuSwitchBean getMenuSwitch() {
        StarSwitchBean bean = StarSwitchManager.getInstance().getBean();
        // Only the master switch is checked; a returned menuSwitch whose own status is 2 still
        // comes back, and callers read its status.
        if (bean != null && bean.data != null && bean.data.masterSwitch != null && bean.data.masterSwitch.status == 1) {
            return bean.data.menuSwitch;
        } else {
            return null;
        }
    }

    public static StarSwitchBean.DataBean.MenuBubbleSwitch getMenuBubbleSwitch() {
        StarSwitchBean bean = StarSwitchManager.getInstance().getBean();
        if (bean != null && bean.data != null && bean.data.masterSwitch != null && bean.data.masterSwitch.status == 1) {
            return bean.data.menuBubbleSwitch;
        } else {
            return null;
        }
    }

    public static StarSwitchBean.DataBean.PersonalCenterSwitchBean getPersonalCenterSwitch() {
        StarSwitchBean bean = StarSwitchManager.getInstance().getBean();
        if (bean != null && bean.data != null && bean.data.masterSwitch != null && bean.data.masterSwitch.status == 1) {
            return bean.data.personalCenterSwitch;
        } else {
            return null;
        }
    }

    public static boolean isAutoLoginOn() {
        // Reads the persisted JSON rather than the cached bean, so right after saveBean this can
        // still reflect the older stored configuration. Example: master status 1 and
        // autoLoginSwitch status 2 give false; both must be 1.
        StarSwitchBean bean = StarSwitchManager.getInstance().loadBeanFromStorage();
        return (bean != null && bean.data != null && bean.data.masterSwitch != null && bean.data.masterSwitch.status == 1) && bean.data.autoLoginSwitch != null && (bean.data.autoLoginSwitch.status == 1);
    }

    public static StarSwitchBean.DataBean.FloatWindowSwitchBean getFloatWindowSwitch() {
        StarSwitchBean bean = StarSwitchManager.getInstance().getBean();
        if (bean != null && bean.data != null && bean.data.masterSwitch != null && bean.data.masterSwitch.status == 1) {
            return bean.data.floatWindowSwitch;
        } else {
            return null;
        }
    }

    public static StarSwitchBean.DataBean.HomeWelfareFloat getHomeWelfareFloat() {
        StarSwitchBean bean = StarSwitchManager.getInstance().getBean();
        if (bean != null && bean.data != null && bean.data.masterSwitch != null
                && bean.data.masterSwitch.status == 1) {
            return bean.data.mHomeWelfareFloat;
        } else {
            return null;
        }
    }

    public static StarSwitchBean.DataBean.UnionLoginSwitchBean getUnionLoginSwitch() {
        // Also parses stored JSON on each call, and it returns a new object each time rather than
        // the shared cached one.
        StarSwitchBean bean = StarSwitchManager.getInstance().loadBeanFromStorage();
        if (bean != null && bean.data != null && bean.data.masterSwitch != null && bean.data.masterSwitch.status == 1) {
            return bean.data.unionLoginSwitch;
        } else {
            return null;
        }
    }

    public static StarSwitchBean.DataBean.GuidePageSwitchBean getGuidePageSwitch() {
        StarSwitchBean bean = StarSwitchManager.getInstance().getBean();
        if (bean != null && bean.data != null && bean.data.masterSwitch != null && bean.data.masterSwitch.status == 1) {
            return bean.data.guidePageSwitch;
        } else {
            return null;
        }
    }

    public static StarSwitchBean.DataBean.TaskGuidePageSwitch getTaskGuidePageSwitch() {
        StarSwitchBean bean = StarSwitchManager.getInstance().getBean();
        if (bean != null && bean.data != null && bean.data.masterSwitch != null && bean.data.masterSwitch.status == 1) {
            return bean.data.taskGuidePageSwitch;
        } else {
            return null;
        }
    }

    public static StarSwitchBean.DataBean.LoginGuideSwitch getLoginGuideSwitch() {
        StarSwitchBean bean = StarSwitchManager.getInstance().getBean();
        // Returned whatever the master switch status is, so it can be non-null while every other
        // accessor returns null.
        if (bean != null && bean.data != null && bean.data.loginGuideSwitch != null) {
            return bean.data.loginGuideSwitch;
        } else {
            return null;
        }
    }
}
