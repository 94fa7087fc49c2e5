/*
 * Caches the child views of one tab card, looked up once by id from the container given to the
 * constructor. It also holds two flags that the adapter's bindData assigns from the model and that
 * the icon-color helper reads. All fields are public and mutable.
 */
package com.veltetor.view.tab;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.view.TabSwitcherScreenshotImageView;
import com.wirelesspienetwork.overview.O000000o.O00000Oo;

public class StackOverViewHolder extends O00000Oo<View, TabInfoModel> {
    /**
     * 阴影
     */
    public View shadow;
    /**
     * 顶部间距
     */
    public View topMarginView;
    /**
     * title
     */
    public LinearLayout titleBar;
    /**
     * icon
     */
    public ImageView icon;
    /**
     * title
     */
    public TextView title;
    /**
     * 关闭按钮
     */
    public ImageView closeBtn;
    /**
     * 截图
     */
    public TabSwitcherScreenshotImageView screenshot;
    /**
     * 遮罩
     */
    public View cover;
    /**
     * 首页
     */
    public boolean isHomepage;
    /**
     * 默认网站图标
     */
    public boolean isDefaultWebIcon;

    /**
     * A layout without one of these ids leaves that field null, and the casts assume each id names
     * the matching widget type.
     */
    public StackOverViewHolder(View container) {
        super(container);
        shadow = container.findViewById(R.id.tab_top_shadow);
        topMarginView = container.findViewById(R.id.top_margin_view);

        titleBar = (LinearLayout) container.findViewById(R.id.ll_title_bar);
        icon = (ImageView) container.findViewById(R.id.iv_icon);
        title = (TextView) container.findViewById(R.id.tv_title);
        closeBtn = (ImageView) container.findViewById(R.id.btn_close);
        screenshot = (TabSwitcherScreenshotImageView) container.findViewById(R.id.iv_screenshot);
        cover = container.findViewById(R.id.tab_cover);
    }

}
