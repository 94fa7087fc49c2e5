/*
 * Connects each view field of UrlEnterListHeadView to the view with its id inside the inflated
 * header, and clears those fields again on unbind. The constructor runs from ButterKnife.bind in
 * initView, so all of the head view's fields are set before its other code reads them. A missing
 * view, or a view of the wrong type, makes the lookup fail with an exception naming the field, so
 * the layout must contain every id listed here.
 */
package com.veltetor.search.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltetor.R;
import com.cunoraz.gifview.library.GifView;

/**
 * Holds the target only between construction and unbind.
 */
public class UrlEnterListHeadView_ViewBinding implements Unbinder {
    private UrlEnterListHeadView target;

    @UiThread
    public UrlEnterListHeadView_ViewBinding(UrlEnterListHeadView target, View source) {
        this.target = target;

        // Typed fields use findRequiredViewAsType, which checks the class; the two dividers use
        // findRequiredView and stay plain View.
        target.mClipUrlContainer = Utils.findRequiredViewAsType(source, R.id.head_url_clipboard_container, "field 'mClipUrlContainer'", RelativeLayout.class);
        target.mHotSearchContaioner = Utils.findRequiredViewAsType(source, R.id.head_url_hot_search_container, "field 'mHotSearchContaioner'", RelativeLayout.class);
        target.mRecommendContainer = Utils.findRequiredViewAsType(source, R.id.recommend_search_container, "field 'mRecommendContainer'", LinearLayout.class);
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
        target.mDescView = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDescView'", TextView.class);
        target.mLeftIcon = Utils.findRequiredViewAsType(source, R.id.icon1, "field 'mLeftIcon'", ImageView.class);
        target.mRightIcon = Utils.findRequiredViewAsType(source, R.id.icon2, "field 'mRightIcon'", ImageView.class);
        target.mTvAppLabel = Utils.findRequiredViewAsType(source, R.id.applabel, "field 'mTvAppLabel'", TextView.class);
        target.divider = Utils.findRequiredView(source, R.id.urlenter_list_divider, "field 'divider'");
        target.divider2 = Utils.findRequiredView(source, R.id.list_head_divider, "field 'divider2'");
        target.mHotSearch = Utils.findRequiredViewAsType(source, R.id.tv_hot_search, "field 'mHotSearch'", TextView.class);
        target.mHotSearchUpdate = Utils.findRequiredViewAsType(source, R.id.tv_hot_search_update, "field 'mHotSearchUpdate'", TextView.class);
        target.mHotSearchOpen = Utils.findRequiredViewAsType(source, R.id.tv_hot_search_open, "field 'mHotSearchOpen'", TextView.class);
        // Each list follows item ids 1 to 6 in the same order, so index i in mRecommendLayout,
        // mRecommedViews and mRecommendGif names one slot, which updateHotWords and bindHotWord
        // rely on.
        target.mRecommendLayout = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.ll_search_recommend_item_1, "field 'mRecommendLayout'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.ll_search_recommend_item_2, "field 'mRecommendLayout'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.ll_search_recommend_item_3, "field 'mRecommendLayout'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.ll_search_recommend_item_4, "field 'mRecommendLayout'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.ll_search_recommend_item_5, "field 'mRecommendLayout'", LinearLayout.class),
                Utils.findRequiredViewAsType(source, R.id.ll_search_recommend_item_6, "field 'mRecommendLayout'", LinearLayout.class));
        target.mRecommedViews = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.search_recommend_item_1, "field 'mRecommedViews'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.search_recommend_item_2, "field 'mRecommedViews'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.search_recommend_item_3, "field 'mRecommedViews'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.search_recommend_item_4, "field 'mRecommedViews'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.search_recommend_item_5, "field 'mRecommedViews'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.search_recommend_item_6, "field 'mRecommedViews'", TextView.class));
        target.mRecommendGif = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.search_recommend_item_gif_1, "field 'mRecommendGif'", GifView.class),
                Utils.findRequiredViewAsType(source, R.id.search_recommend_item_gif_2, "field 'mRecommendGif'", GifView.class),
                Utils.findRequiredViewAsType(source, R.id.search_recommend_item_gif_3, "field 'mRecommendGif'", GifView.class),
                Utils.findRequiredViewAsType(source, R.id.search_recommend_item_gif_4, "field 'mRecommendGif'", GifView.class),
                Utils.findRequiredViewAsType(source, R.id.search_recommend_item_gif_5, "field 'mRecommendGif'", GifView.class),
                Utils.findRequiredViewAsType(source, R.id.search_recommend_item_gif_6, "field 'mRecommendGif'", GifView.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        UrlEnterListHeadView target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, updateHotWords finds these fields null and returns early.
        target.mClipUrlContainer = null;
        target.mHotSearchContaioner = null;
        target.mRecommendContainer = null;
        target.mTitleView = null;
        target.mDescView = null;
        target.mLeftIcon = null;
        target.mRightIcon = null;
        target.mTvAppLabel = null;
        target.divider = null;
        target.divider2 = null;
        target.mHotSearch = null;
        target.mHotSearchUpdate = null;
        target.mHotSearchOpen = null;
        target.mRecommendLayout = null;
        target.mRecommedViews = null;
        target.mRecommendGif = null;
    }
}
