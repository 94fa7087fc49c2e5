/*
 * Carries the menu tools state to the page as JSON: a status code, then the night, smart
 * no-picture and no-trace modes, the tab count and two hint flags.
 */
package com.veltetor.minepage.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * jsx_getMenuToolsStatus 的返回：code 200 成功，400 失败
 */
public class MenuToolsStatusBean implements INoProGuard {
    public int code;
    public MenuToolsStatusDataBean data;

    public static class MenuToolsStatusDataBean implements INoProGuard {
        public boolean isNight;
        public boolean isSmartNoPic;
        public boolean isNonTraceMode;
        public int getTabNum;
        public boolean isWindowHint;
        public boolean isSettingHint;
    }
}
