/*
 * Each method applies the night or day resource to a view according to isNightMode and does
 * nothing for a null view. Some set a background by resource id, others resolve a color through
 * the application context first, and the text color methods all go through setTextColorByMode, so
 * each role keeps its day and night pair in one place.
 */
package com.veltetor.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.HighlightText;
import com.veltetor.base.utils.ResourceUtils;

/**
 * 主题相关的 View 设置工具类，统一管理日/夜模式下的背景、字体颜色等资源设置
 */
public class ThemeViews {

    /**
     * 设置搜索建议图标的背景
     */
    public static void setPictureBackground(ImageView view, boolean isNightMode) {
        if (view != null) {
            view.setBackgroundResource(isNightMode ?
                            R.drawable.suggestion_shape_picture_night :
                            R.drawable.suggestion_shape_picture);
        }
    }

    /**
     * 设置搜索建议item右侧的箭头
     */
    public static void setArrowDrawable(TextView view, boolean isNightMode) {
        if (view != null) {
            Drawable drawable = ResourceUtils.getDrawable(Browser.getApplication(),
                            isNightMode ?
                                    R.drawable.public_arrow_01_night :
                                    R.drawable.public_arrow_01);
            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to its minimum size first; a fresh drawable's bounds are empty.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // Only the right slot is filled; the left, top and bottom drawables are cleared.
                view.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    /**
     * 设置actionBar中的返回图标图片
     */
    public static void setBackImage(ImageView view, boolean isNightMode) {
        if (view != null) {
            view.setImageResource(
                    isNightMode ? R.drawable.actionbar_back_src_night : R.drawable.actionbar_back_src_light);
        }
    }

    /**
     * 设置面板背景
     */
    public static void setPanelBackground(View view, boolean isNightMode) {
        if (view != null) {
            view.setBackgroundResource(
                    isNightMode ? R.color.color_3c3852 : R.color.color_e6e6e6);
        }
    }

    /**
     * 设置主要背景颜色（B010/B011）
     */
    public static void setPrimaryBackground(View view, boolean isNightMode) {
        if (view != null) {
            view.setBackgroundResource(
                    isNightMode ? R.color.B011 : R.color.B010);
        }
    }

    /**
     * 设置搜索建议列表item背景
     */
    public static void setListItemBackground(View view, boolean isNightMode) {
        if (view != null) {
            view.setBackgroundResource(
                    isNightMode ? R.drawable.urlenter_listitem_night_color : R.drawable.urlenter_bg_selector);
        }
    }

    /**
     * Same colors as setPrimaryBackground, but resolved to a color int and set as a plain color
     * background.
     */
    public static void setBackgroundColorTheme(View view, boolean isNightMode) {
        if (view != null) {
            view.setBackgroundColor(ResourceUtils.getColor(Browser.getApplication(),
                    isNightMode ? R.color.B011 : R.color.B010));
        }
    }

    /**
     * 设置分区背景
     */
    public static void setSectionBackground(View view, boolean isNightMode) {
        if (view != null) {
            view.setBackgroundResource(
                    isNightMode ? R.color.color_342f49 : R.color.color_f2f2f2);
        }
    }

    public static void setPageBackground(View view, boolean isNightMode) {
        if (view != null) {
            int pageBg = ResourceUtils.getColor(Browser.getApplication(),
                            isNightMode ?
                                    R.color.color_322d47 : R.color.color_f6f6f6);
            // The color is resolved from the application context, not the view's own context.
            view.setBackgroundColor(pageBg);
        }
    }

    /**
     * isEmpty picks the styling, not whether str is empty, which is checked separately below.
     */
    public static void setHighlightText(TextView textView, boolean isNightMode, boolean isEmpty, String str, String keyword) {
        if (textView == null) {
            return;
        }

        // An empty string leaves the view's previous text and color untouched.
        if (TextUtils.isEmpty(str)) {
            return;
        }

        if (isEmpty) {
            // With isEmpty the string is shown plain, in the same pair as setTertiaryTextColor.
            setTextColorByMode(textView, isNightMode, R.color.color_999999, R.color.color_6e6b88);
            textView.setText(str);
        } else {
            setPrimaryTextColor(textView, isNightMode);
            // The keyword highlight color is the same in day and night mode.
            textView.setText(HighlightText.highlight(
                    str,
                    keyword, ResourceUtils.getColor(Browser.getApplication(), R.color.color_3088ff)));
        }
    }

    /**
     * 设置主要内容文本颜色（day:color_1a1a1a/night:color_a9a8c6）
     */
    public static void setPrimaryTextColor(TextView view, boolean isNightMode) {
        // The primary, secondary and tertiary setters differ only in the color pair they pass on.
        if (view != null) {
            setTextColorByMode(view, isNightMode, R.color.color_1a1a1a, R.color.color_a9a8c6);
        }
    }

    /**
     * 设置次要内容文本颜色 day:color_666666/night:color_908eab
     */
    public static void setSecondaryTextColor(TextView view, boolean isNightMode) {
        if (view != null) {
            setTextColorByMode(view, isNightMode, R.color.color_666666, R.color.color_908eab);
        }
    }

    /**
     * 设置辅助性信息文本颜色 day:color_999999/night:color_6e6b88
     */
    public static void setTertiaryTextColor(TextView view, boolean isNightMode) {
        if (view != null) {
            setTextColorByMode(view, isNightMode, R.color.color_999999, R.color.color_6e6b88);
        }
    }

    /**
     * 根据夜间模式设置View的字体颜色
     */
    public static void setTextColorByMode(TextView view, boolean isNightMode, int dayResId, int nightResId) {
        // Takes the day id before the night id; swapping the arguments inverts the theme.
        if (view != null) {
            view.setTextColor(ResourceUtils.getColor(Browser.getApplication(),
                    isNightMode ? nightResId : dayResId));
        }
    }
}
