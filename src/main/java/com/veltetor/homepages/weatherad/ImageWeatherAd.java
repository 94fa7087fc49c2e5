/*
 * Shows an image ad inside the bound RelativeLayout container and makes it clickable only after
 * the image has loaded. bindData checks the bean and the "recommend_operate_ad" preference, which
 * adtype "vip" skips. loadImage then starts an ImageLoader request and records the URL. The
 * request listener posts message 0 on success or 1 on failure to a WeakHandler, whose
 * handlerMessage binds the click listener or hides the ad. currentImageUrl links these steps: it
 * stops a repeat request for the same URL, and hide clears it so the next bind loads again.
 */
package com.veltetor.homepages.weatherad;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.homepages.weatherad.model.WeatherADNetDataBean;
import com.veltetor.jump.JumpBean;
import com.veltetor.jump.JumpRouter;
import com.veltetor.utils.HostHistory;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ImageWeatherAd extends BaseWeatherAd implements HandlerHelper.MessageCallback {

    private HandlerHelper.WeakHandler handler;
    private String currentImageUrl;
    private JumpBean jumpBean;

    @Override
    public void bindData(WeatherADNetDataBean bean) {
        if(bean == null || bean.weather == null || bean.weather.data == null){
            hide();
            return;
        }

        // Created before loadImage runs, so the load callbacks below always find a handler to post
        // to.
        handler = new HandlerHelper.WeakHandler(this);
        // May be null, in which case bindClickListener attaches no listener even after a
        // successful load.
        jumpBean = bean.weather.data.jump;
        // vip 类型不受『推荐栏目运营广告』设置影响, 总是加载图片
        if(TextUtils.equals(bean.weather.data.adtype, "vip")){
            loadImage(bean.weather.data.img);
        }else{
            // The preference defaults to true, so the ad shows unless the setting was stored as
            // false.
            if(PreferenceUtils.getBoolean(Browser.getApplication(), "recommend_operate_ad", true)){
                loadImage(bean.weather.data.img);
            }else{
                hide();
            }
        }
    }

    @Override
    public void hide() {
        super.hide();
        currentImageUrl = null;
    }

    @Override
    public void handlerMessage(Message msg) {
        // Message 0 comes from a finished image load and 1 from a failed one; other values are
        // ignored.
        switch (msg.what){
            case 0:
                bindClickListener();
                break;
            case 1:
                hide();
                break;
        }
    }

    private void loadImage(String futureImageUrl) {
        // Only a RelativeLayout container is handled, which matches the
        // RelativeLayout.LayoutParams cast in adjustImageSize.
        if(adView == null || !(adView instanceof RelativeLayout))
            return;

        final ImageView imageView  = adView.findViewById(R.id.homepage_weather_ad_iv);
        if(imageView == null)
            return;

        if(TextUtils.isEmpty(futureImageUrl)){
            hide();
            return;
        }

        // A URL equal to the one already requested returns early and leaves the view and listener
        // as they are; binding "a.png" twice issues one request.
        if (TextUtils.equals(futureImageUrl, currentImageUrl)) {
            return;
        }

        // The container is shown before the request finishes; a failed load hides it again through
        // message 1.
        adView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance(Browser.getApplication()).loadImage(futureImageUrl,
                imageView, new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return onDrawableReady((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                        return false;
                    }

                    public boolean onDrawableReady(Drawable result, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        adjustImageSize(result, imageView);

                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                        // Returning false lets Glide go on and set the drawable on the target as
                        // usual.
                        return false;
                    }
                });

        // Recorded as soon as the request is issued, not on completion, so a repeat bind while the
        // image is still loading is skipped too.
        currentImageUrl = futureImageUrl;

    }

    /**
     * Fits the drawable into the container's current size while keeping its aspect ratio, then
     * writes that size into the ImageView's layout params. A zero size on either side, such as a
     * container not laid out yet, leaves the params unchanged.
     */
    private void adjustImageSize(Drawable result, ImageView imageView) {
        if(result == null|| imageView == null || adView == null)
            return;

        //获取imageView想要显示的宽和高
        int dWidth =result.getIntrinsicWidth();
        int dHeight =result.getIntrinsicHeight();

        //获取控件大小
        int measuredWidth = adView.getWidth();
        int measuredHeight = adView.getHeight();

        if ((dWidth == 0) || (dHeight == 0) || (measuredWidth == 0) || (measuredHeight == 0)) {
            return;
        }

        //依据控件与图片大小，计算自定义广告大小
        int canUsedWidth;
        int canUsedHeight;
        // With a 600x100 container (ratio 6.0) and a 300x100 image (ratio 3.0), the height stays
        // 100 and the width becomes 100*300/100 = 300. With a 900x100 image, the else branch gives
        // width 600 and height 600*100/900 = 66 after integer division.
        if (measuredWidth * 1.0f / measuredHeight > dWidth * 1.0f / dHeight) {
            canUsedHeight = measuredHeight;
            canUsedWidth = measuredHeight * dWidth / dHeight;
        } else {
            canUsedWidth = measuredWidth;
            canUsedHeight = measuredWidth * dHeight / dWidth;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.height = canUsedHeight;
        params.width = canUsedWidth;
        imageView.setLayoutParams(params);
    }

    /**
     * The click listener reads the jumpBean field when clicked, so it uses the bean from the
     * latest bind.
     */
    private void bindClickListener(){
        if(adView == null || jumpBean == null)
            return;

        final ImageView imageView  = adView.findViewById(R.id.homepage_weather_ad_iv);
        if(imageView == null)
            return;

        StatsReporter.reportCustomEvent(new String[]{});
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean jumped = JumpRouter.jump(jumpBean, null);
                // The host is recorded only when JumpRouter reports a jump and the bean carries a
                // non-empty URL.
                if (jumped && !TextUtils.isEmpty(jumpBean.url)) {
                    HostHistory.addHost(jumpBean.url);
                }

                StatsReporter.reportCustomEvent(new String[]{});
                StatsReporter.reportCustomEvent(new String[]{});
            }
        });
    }
}
