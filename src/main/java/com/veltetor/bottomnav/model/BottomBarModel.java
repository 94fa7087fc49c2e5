package com.veltetor.bottomnav.model;

import android.text.TextUtils;

import com.veltetor.base.model.INoProGuard;

import java.util.List;

/**
 * 底部导航栏配置：tab 列表和版本
 */
public class BottomBarModel implements INoProGuard {
    public List<BottomItemData> data;
    public String version;

    /**
     * Valid when the list holds at least one item and every item is present with a jumpType the
     * bar can show (2 to 12).
     */
    public static boolean checkValid(List<BottomItemData> data) {
        if (data == null || data.isEmpty()) {
            return false;
        }
        for (BottomItemData item : data) {
            if (item == null || item.jumpType < 2 || item.jumpType > 12) {
                return false;
            }
        }
        return true;
    }

    /**
     * The tabs changed when the version differs, the number of tabs differs, or a position holds
     * another jumpType. Superscripts alone do not count.
     */
    public static boolean isBottomBarModeChange(BottomBarModel newModel, BottomBarModel currentModel) {
        if (newModel == null || currentModel == null) {
            return newModel != currentModel;
        }
        if (!TextUtils.equals(newModel.version, currentModel.version)) {
            return true;
        }
        if (newModel.data == null || currentModel.data == null) {
            return newModel.data != currentModel.data;
        }
        if (newModel.data.size() != currentModel.data.size()) {
            return true;
        }
        for (int i = 0; i < newModel.data.size(); i++) {
            BottomItemData newItem = newModel.data.get(i);
            BottomItemData currentItem = currentModel.data.get(i);
            if (newItem == null || currentItem == null) {
                if (newItem != currentItem) {
                    return true;
                }
            } else if (newItem.jumpType != currentItem.jumpType) {
                return true;
            }
        }
        return false;
    }

    public static class BottomItemData implements INoProGuard {
        public String channelType;
        public String iconUrl;
        public String selectIconUrl;
        public String text;
        public int jumpType;
        public String url;
        public SuperScriptBean superScript;

        /**
         * True when this item's superscript differs from the given one. clickTime is local state
         * and is not compared.
         */
        public boolean isScriptChange(SuperScriptBean current) {
            if (superScript == null || current == null) {
                return superScript != current;
            }
            return superScript.scriptType != current.scriptType
                    || superScript.hideInterval != current.hideInterval
                    || !TextUtils.equals(superScript.scriptUrl, current.scriptUrl);
        }

        /**
         * 角标：scriptType 1 红点，2 图片，3 Lottie 动画；hideInterval 为点击后隐藏的小时数，小于 0 表示不显示
         */
        public static class SuperScriptBean implements INoProGuard {
            public int scriptType;
            public String scriptUrl;
            public int hideInterval;
            public long clickTime;

            /**
             * Returns scriptType, or -1 while the superscript is hidden: for an unknown type, for a
             * negative hideInterval, and within hideInterval hours after the last click.
             */
            public int getScriptShowType() {
                if (hideInterval < 0 || (clickTime > 0 && System.currentTimeMillis() - clickTime < hideInterval * 3600000L)) {
                    return -1;
                }
                return scriptType >= 1 && scriptType <= 3 ? scriptType : -1;
            }

            public boolean isLottieSource() {
                return scriptType == 3 && !TextUtils.isEmpty(scriptUrl);
            }
        }
    }
}
