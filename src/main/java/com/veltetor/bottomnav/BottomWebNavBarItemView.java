/*
 * One item view of the web-page bottom bar. It inflates bottom_nav_bar_item_web into itself and
 * offers setters for the top icon, the icon's selected and enabled state, a red hint dot and a
 * tab-switch count text. It keeps the BottomItemHolder it displays. Calls to set text colour and
 * text size have no effect, and night mode is only recorded.
 */
package com.veltetor.bottomnav;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltetor.R;
import com.veltetor.bottomnav.navbargroup.BaseBottomBarItemView;

public class BottomWebNavBarItemView extends BaseBottomBarItemView {
    @BindView(R.id.top_btn)
    ImageButton mTopIconIB;

    @BindView(R.id.top_red_point)
    ImageView mTopReadPointIB;

    @BindView(R.id.top_tab_switch_count)
    TextView mTabSwitchCountTV;

    /**
     * Null until setViewHolder is called.
     */
    private BottomItemHolder viewHolder;
    public boolean nightMode;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setViewHolder(BottomItemHolder holder) {
        this.viewHolder = holder;
    }

    @Override
    public BottomItemHolder getViewHolder() {
        return viewHolder;
    }

    public BottomWebNavBarItemView(Context context) {
        super(context);
        initView(context);
    }

    public BottomWebNavBarItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottomWebNavBarItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor ends here. Binding must follow the inflate so the three ids can be found,
     * and it throws if the layout lacks any of them.
     */
    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.bottom_nav_bar_item_web, this);
        ButterKnife.bind(this);
    }


    public void setTopIcon(int resID) {
        // -1 means no icon, so the current image is left unchanged.
        if (mTopIconIB != null && resID != -1) {
            mTopIconIB.setImageResource(resID);
        }
    }

    public void setTopIcon(Drawable resDrawable) {
        // A null drawable keeps the current image.
        if (mTopIconIB != null && resDrawable != null) {
            mTopIconIB.setImageDrawable(resDrawable);
        }
    }

    /**
     * Toggles the icon's enabled state; its visibility is not touched.
     */
    public void setTopIconEnable(boolean visible) {
        if (mTopIconIB != null) {
            mTopIconIB.setEnabled(visible);
        }
    }

    @Override
    public void setRedPointVisible(int visible) {
        if (mTopReadPointIB != null) {
            mTopReadPointIB.setVisibility(visible);
        }
    }

    /**
     * Sets the selected state on the top icon view.
     */
    @Override
    public void setTopIconSelected(boolean selected) {
        if (mTopIconIB != null) {
            mTopIconIB.setSelected(selected);
        }
    }

    public void setTabSwitchVisible(int visibility) {
        if (mTabSwitchCountTV != null) {
            mTabSwitchCountTV.setVisibility(visibility);
        }
    }

    public void setTabSwitchText(String text) {
        if (mTabSwitchCountTV != null) {
            mTabSwitchCountTV.setText(text);
        }
    }

    public void setTabSwitchTextColor(int color) {
        if (mTabSwitchCountTV != null) {
            mTabSwitchCountTV.setTextColor(color);
        }
    }

    @Override
    public void setNightMode(boolean nightMode) {
        // Only records the flag; no colours change here.
        this.nightMode = nightMode;
    }

    @Override
    public void setBottomTvColor(int id) {
        // no op
    }

    @Override
    public void setBottomTvSize(int size) {
        // no op
    }

    @Override
    public void setMenuHintShow(boolean isNewVersion) {
        // True shows the red dot. False hides it with GONE, so it takes up no space.
        setRedPointVisible(isNewVersion ? VISIBLE : GONE);
    }
}
