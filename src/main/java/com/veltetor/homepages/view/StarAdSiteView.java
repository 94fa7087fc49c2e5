/*
 * Inflates a fixed layout into this LinearLayout and binds a text label, two images and a
 * clickable row. The public setters fill that content, and each setter returns early when its
 * bound view is null. An empty text falls back to a string resource. An empty image URL hides that
 * image, and any other URL shows it and loads it through ImageLoader. setNightMode picks one of
 * two label colors, and setJumpUrl only stores the URL for the click handler.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ImageLoader;

public class StarAdSiteView extends LinearLayout {
    @BindView(R.id.home_star_site_left_iv)
    ImageView mStarLeftImg;
    @BindView(R.id.home_star_site_right_iv)
    ImageView mStarRightImg;
    @BindView(R.id.home_start_site_tv)
    TextView mStarText;
    /**
     * Read only by jumpTaskCenter, which returns early while this is null or empty.
     */
    private String jumpUrl;

    public StarAdSiteView(@NonNull Context context) {
        super(context);
        initView();
    }

    public StarAdSiteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StarAdSiteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Inflates with the application context and attaches the children directly to this view.
        // Binding must come after this, because it looks up ids in the tree that was just
        // inflated.
        LayoutInflater.from(Browser.getApplication()).inflate(R.layout.home_star_site_gov_ad,this);
        ButterKnife.bind(this);
    }

    public void setText(String text){
        // The bound fields become null again after the binding's unbind, so setters called after
        // that do nothing.
        if(mStarText == null)return;
        // Both null and "" take the else branch, so the label always shows either the given text
        // or the default reward string.
        if(!TextUtils.isEmpty(text)){
            mStarText.setText(text);
        }else
            mStarText.setText(R.string.star_text_join_and_get_reward);
    }

    public void setJumpUrl(String url){
        this.jumpUrl = url;
    }

    public void setLeftImgUrl(String leftImgUrl){
        if(mStarLeftImg == null)return;

        // An empty URL hides the image. A later non-empty URL makes it VISIBLE again and loads
        // into it.
        if(TextUtils.isEmpty(leftImgUrl)){
            mStarLeftImg.setVisibility(GONE);
        }else {
            mStarLeftImg.setVisibility(VISIBLE);
            ImageLoader.getInstance(Browser.getApplication()).display(leftImgUrl,mStarLeftImg);
        }
    }

    public void setRightImgUrl(String rightImgUrl){
        if(mStarRightImg == null) return;

        // Same rule as the left image: an empty URL hides it, and a non-empty URL shows it again.
        if(TextUtils.isEmpty(rightImgUrl)){
            mStarRightImg.setVisibility(GONE);
        }else {
            mStarRightImg.setVisibility(VISIBLE);
            ImageLoader.getInstance(Browser.getApplication()).display(rightImgUrl,mStarRightImg);
        }

    }

    @OnClick(R.id.home_star_union_ll)
    public void jumpTaskCenter(){
        if (TextUtils.isEmpty(jumpUrl))
            return;
    }

    public void setNightMode(Boolean isNight){
        if(null == mStarText)
            return;
        // Night mode uses color_8f99ba and day mode uses home_star_gov_color, and only the label
        // changes.
        if (isNight){
            mStarText.setTextColor(getResources().getColor(R.color.color_8f99ba));
        }else {
            mStarText.setTextColor(getResources().getColor(R.color.home_star_gov_color));
        }

    }
}
