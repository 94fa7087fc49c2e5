/*
 * An error page shown in place of a web page that cannot be opened. It inflates a portrait or
 * landscape layout into itself, wires a refresh button that calls back its owner when a network is
 * available, and colors itself for day or night. layoutChange rebuilds the whole child tree and
 * fetches every view field again, so every other method depends on it having run, and both
 * constructors make sure it does. Whether the error content is showing is held only as the
 * visibility of the center block. isHasError reads it, and layoutChange carries it over each
 * rebuild. The Builder gathers title, subtitle and the button flag for the four-argument
 * constructor.
 */
package com.veltetor.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webview_checkmode.BrowserWebView;
import com.veltetor.widget.CustomToast;

public class ErrorPageView extends LinearLayout implements View.OnClickListener {

    private View mRLayout404bg;
    private View mRLayout404bg_center;
    private TextView tv_refresh, tv_404_page, tv_404_net;
    private String mTitle, mSubTitle;
    private Context mContext;
    private ImageView mError404Icon;
    private ErrorPageCallback mCallback;
    private BrowserWebView.PageSlideTouchListener mPageSlideTouchListener;
    private boolean isNight;
    /**
     * Because this defaults to true, the one-argument constructor shows the refresh button.
     */
    private boolean hasRefreshButton = true;

    public ErrorPageView(Context context) {
        super(context);
        this.mContext = context;
        layoutChange(false);
    }

    public ErrorPageView(Context context, String title, String subTitle, boolean displayRefreshButton) {
        super(context);
        this.mContext = context;
        mTitle = title;
        mSubTitle = subTitle;
        hasRefreshButton = displayRefreshButton;
        layoutChange(false);
    }

    private Activity mActivity;

    public void setPageSlideTouchListener(BrowserWebView.PageSlideTouchListener pageSlideTouchListener) {
        mPageSlideTouchListener = pageSlideTouchListener;
    }

    public boolean isHasError() {
        // There is no separate error flag. This is true only after showBlankView(true), and stays
        // true until a refresh with network or showBlankView(false).
        return mRLayout404bg_center.getVisibility() == View.VISIBLE;
    }

    public void layoutChange(boolean isLandscape) {

        // The current visibility is saved before removeAllViews throws the old center view away,
        // so an orientation switch keeps the error showing. On the first call the field is null,
        // so the block starts hidden.
        boolean isNeedShow = false;
        if (mRLayout404bg_center != null && mRLayout404bg_center.getVisibility() == View.VISIBLE) {
            isNeedShow = true;
        }
        removeAllViews();
        if (isLandscape) {
            LayoutInflater.from(mContext).inflate(R.layout.not_open_landscape_page, this, true);
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.not_open_portrait_page, this, true);
        }
        mRLayout404bg = findViewById(R.id.rlayout_404_bg);
        // A clickable, focusable background takes touches itself instead of letting them reach
        // views behind the page.
        mRLayout404bg.setFocusable(true);
        mRLayout404bg.setClickable(true);
        mRLayout404bg_center = findViewById(R.id.rlayout_404_bg_center);
        mRLayout404bg_center.setVisibility(isNeedShow ? View.VISIBLE : View.GONE);
        tv_refresh = (TextView) findViewById(R.id.tv_404_refresh);
        tv_404_page = (TextView) findViewById(R.id.tv_404_page);
        tv_404_net = (TextView) findViewById(R.id.tv_404_net);
        mError404Icon = (ImageView) findViewById(R.id.error404Icon);

        tv_refresh.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space, so the text layout is the same with
        // or without it.
        tv_refresh.setVisibility(hasRefreshButton ? View.VISIBLE : View.INVISIBLE);

        // A null title or subtitle leaves the text the inflated layout already has.
        if (mTitle != null) tv_404_page.setText(mTitle);
        if (mSubTitle != null) tv_404_net.setText(mSubTitle);

        // Night mode is read again from WebConfig on each rebuild, which replaces any value an
        // earlier setNightMode call stored.
        isNight = WebConfig.getInstance().isNightMode();
        setNightMode(isNight);
    }

    private boolean mIsShowLoading;

    @Override
    public void onClick(View view) {
        if (view == tv_refresh) {
            refresh();
            StatsReporter.report(new String[]{});
        }
    }

    /**
     * 重新加载页面
     */
    public void refresh() {
        // Only when connected does it notify the callback and hide the error block. Offline, it
        // shows a toast and leaves the error page as it was.
        if (NetworkUtils2.isNetworkConnected(Browser.getApplication(), false)) {
            if (mCallback != null) mCallback.onRefresh();
            mRLayout404bg_center.setVisibility(View.GONE);
        } else {
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void showBlankView(boolean visable) {
        // The layout is rebuilt for the current orientation before visibility is applied. Any
        // orientation other than landscape or portrait keeps the existing layout. layoutChange
        // restores the old visibility, and the lines below then replace it with the requested one.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutChange(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutChange(false);
        }
        if (mRLayout404bg_center != null) {
            mRLayout404bg_center.setVisibility(visable ? View.VISIBLE : View.GONE);
        }
    }

    public void showLoading() {
        // The loading view is touched only when mIsShowLoading is set. hideLoading also allows a
        // layout that has no loading view.
        if (mIsShowLoading) findViewById(R.id.page_error_loadingview).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (mIsShowLoading) {
            View loadingView = findViewById(R.id.page_error_loadingview);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    public void setNightMode(Boolean isNight) {
        // Day mode uses the B010 color for the background and the day text colors, and night mode
        // uses the night resources. The flag is stored so that the current mode is known.
        this.isNight = isNight;
        if (isNight) {
            mRLayout404bg.setBackgroundColor(mContext.getResources().getColor(R.color
                    .view_404_page_night));
            tv_404_page.setTextColor(mContext.getResources().getColor(R.color.tv_404_page_night));
            tv_404_net.setTextColor(mContext.getResources().getColor(R.color.tv_404_net_night));
            mError404Icon.setImageResource(R.drawable.error_image_night);
        } else {
            mRLayout404bg.setBackgroundColor(mContext.getResources().getColor(R.color.B010));
            mError404Icon.setImageResource(R.drawable.error_image);
            tv_404_page.setTextColor(mContext.getResources().getColor(R.color.tv_404_page_day));
            tv_404_net.setTextColor(mContext.getResources().getColor(R.color.tv_404_net_day));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The preference is read on every touch event. Gestures are forwarded only when
        // "scroll_switch" is on and a listener exists. The return value still comes from super, so
        // forwarding does not consume the event, and ACTION_CANCEL is not forwarded.
        SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (mSp.getBoolean("scroll_switch", false) && mPageSlideTouchListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPageSlideTouchListener.onWebPageTouchStart(true, event);
                    break;
                case MotionEvent.ACTION_UP:
                    mPageSlideTouchListener.onWebPageTouchOver(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPageSlideTouchListener.onWebPageTouchMove(event);
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    public void setCallback(ErrorPageCallback callback) {
        mCallback = callback;
    }

    /**
     * Receives the refresh request. It is called only when refresh finds a network connection,
     * before the error block is hidden.
     */
    public interface ErrorPageCallback {
        void onRefresh();
    }

    /**
     * The title and subtitle fields default to null and the button flag to false, so a Builder
     * that never calls setRefreshButtonDisplayed(true) hides the button, unlike the one-argument
     * constructor. bind must be called before build, because the context is used for inflation.
     */
    public static class Builder {
        private Context mContext;
        private String mTitle, mSubTitle;
        private boolean hasRefreshButton;

        public Builder bind(Context context) {
            mContext = context;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setSubTitle(String subTitle) {
            mSubTitle = subTitle;
            return this;
        }

        public Builder setRefreshButtonDisplayed(boolean hasButton) {
            hasRefreshButton = hasButton;
            return this;
        }

        public ErrorPageView build(){
            return new ErrorPageView(mContext,mTitle,mSubTitle,hasRefreshButton);
        }
    }

}
