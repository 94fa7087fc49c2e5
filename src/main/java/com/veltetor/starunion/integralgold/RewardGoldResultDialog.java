/*
 * Shows the gold just earned and, below it, an ad slot filled from one of three sources in a fixed
 * order: a jump pop-up from the reward config, a business ad cached by RewardGoldSdkAdController
 * or delivered later as a RewardGoldAdEvent on the bus, or a bundled default ad. Views are built
 * in the constructor with the ad buttons disabled. onCreate registers for bus events and fills the
 * slot, and onStop unregisters. Clicks follow the same order of sources, and dismissing the dialog
 * clears the controller's cache.
 */
package com.veltetor.starunion.integralgold;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.adhome.ad.model.AdItem;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.callback.ImageLoadListener;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.jump.JumpRouter;
import com.veltetor.starunion.reward.model.StarTaskBean;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.utils.eventmodel.RewardGoldAdEvent;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.otto.Subscribe;

@SuppressLint("ValidFragment")
public class RewardGoldResultDialog extends Dialog implements DialogInterface.OnDismissListener,
        View.OnClickListener {
    private final static String TAG = "RewardGoldResultDialog";

    /**
     * Used for image loading, and cast to Activity when a business ad click is reported.
     */
    private Context context;
    private int gold;

    private RelativeLayout containerLayout;
    private ImageView closeImage;
    private TextView goldNumText;

    private ImageView adImage;
    private TextView adTagText;
    private TextView adTitleText;
    private TextView adTitlePlaceholder;
    private TextView adFromText;
    private TextView adFromPlaceholder;
    private TextView actionText;
    private ViewGroup adImageLayout;

    /**
     * May be null; when its jumpBean is set, the jump content wins over any ad, both on display
     * and on click.
     */
    private StarTaskBean.RewardBean.PopUp popUp;

    /**
     * Set only after a business ad image has loaded while the dialog is showing; it stays null for
     * jump and default content, and onClick uses it to choose the click path.
     */
    private AdItem businessAd;

    public RewardGoldResultDialog(@NonNull Context context, int gold, StarTaskBean.RewardBean.PopUp popUp) {
        super(context, R.style.dialog);
        this.context = context;
        this.gold = gold;
        this.popUp = popUp;
        // The back key closes the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
        // Views are built here, not in onCreate, so every field exists before the show methods
        // run.
        initViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the cache is read means a fetch that finishes after this point still
        // reaches processAdEvent.
        BusProvider.getInstance().register(this);
        StatsReporter.onEvent("hourpop_show");
        showAdContent();
    }

    @Override
    protected void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    private void initViews() {
        View rootView = getLayoutInflater().inflate(R.layout.dialog_reward_gold_result, null);
        // If inflation yields nothing, the view fields stay null and no content view is set.
        if (rootView == null) {
            return;
        }

        containerLayout = (RelativeLayout) rootView.findViewById(R.id.container_rl);
        closeImage = (ImageView) rootView.findViewById(R.id.close_img);
        goldNumText = (TextView) rootView.findViewById(R.id.gold_num_text);

        adImage = (ImageView) rootView.findViewById(R.id.ad_img);
        adTagText = (TextView) rootView.findViewById(R.id.ad_tag_text);
        adTitleText = (TextView) rootView.findViewById(R.id.ad_title_text);
        adTitlePlaceholder = (TextView) rootView.findViewById(R.id.ad_title_placeholder);
        adFromText = (TextView) rootView.findViewById(R.id.ad_from_text);
        adFromPlaceholder = (TextView) rootView.findViewById(R.id.ad_from_placeholder);
        actionText = (TextView) rootView.findViewById(R.id.action_text);

        adImageLayout = (ViewGroup) rootView.findViewById(R.id.ad_img_layout);

        String goldText = ResourceUtils.getFormattedString(Browser.getApplication(),
                R.string.star_integral_gain_gold_add, Integer.valueOf(gold));
        goldNumText.setText(goldText);

        closeImage.setOnClickListener(this);
        adImage.setOnClickListener(this);
        adTitleText.setOnClickListener(this);
        actionText.setOnClickListener(this);

        // The image, title and action stay inert until some content is shown; only the close
        // button works meanwhile.
        setAdButtonsEnabled(false);

        setContentView(rootView);
    }

    private void showAdContent() {
        // If the fetch has not finished, isAdCached is false and nothing is drawn now; the slot
        // waits for processAdEvent. If the fetch finished with no ad, the cache holds null and the
        // default ad is shown.
        if (popUp != null && popUp.jumpBean != null) {
            showJumpView(popUp);
        } else {
            if (RewardGoldSdkAdController.isAdCached()) {
                AdItem ad = RewardGoldSdkAdController.getCachedAd();
                if (ad != null) {
                    LogUtils.log(TAG, "read ad-cache");
                    showBusinessAd(ad);
                } else {
                    showDefaultAd();
                }
            } else {
                LogUtils.log(TAG, "the ad-cache cannot use");
            }
        }
    }

    private void setAdButtonsEnabled(boolean enabled) {
        adImage.setEnabled(enabled);
        adTitleText.setEnabled(enabled);
        actionText.setEnabled(enabled);
    }

    private void showJumpView(@NonNull StarTaskBean.RewardBean.PopUp pop) {
        LogUtils.log(TAG, "showJumpView");
        setAdButtonsEnabled(true);

        // Clearing the business ad keeps clicks on the jump path.
        businessAd = null;

        adImage.setBackground(null);
        adTagText.setVisibility(View.GONE);
        adTitlePlaceholder.setVisibility(View.GONE);
        adFromPlaceholder.setVisibility(View.GONE);

        adTitleText.setVisibility(View.GONE);
        adFromText.setVisibility(View.GONE);

        // Without a picture the whole image area is hidden rather than left empty.
        if (!TextUtils.isEmpty(pop.pic)) {
            ImageLoader.with(context).loadImage(pop.pic, adImage,
                    R.dimen.dimen_2dp, null);
        } else {
            adImageLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(pop.buttonPic)) {
            // Text and background are cleared first so that the loaded bitmap alone fills the
            // button; if the load fails, the button stays blank.
            actionText.setBackground(null);
            actionText.setText("");
            ImageLoader.with(context).loadIntoTarget(pop.buttonPic, new CustomViewTarget<TextView, Bitmap>(actionText) {
                @Override
                protected void onResourceCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    actionText.setBackground(new BitmapDrawable(actionText.getResources(), resource));
                }
            });
        }

        // The event name carries the jump type and url, matching the click event in onClick.
        StatsReporter.onEvent("hourpop_ad_show_" + pop.jumpBean.type + "_" + pop.jumpBean.url);
    }

    /**
     * Fallback content with a bundled image and fixed texts; a click on it goes to restoreMainUi.
     */
    private void showDefaultAd() {
        LogUtils.log(TAG, "show default");
        setAdButtonsEnabled(true);

        ImageLoader.with(context).loadImageResource(R.drawable.star_integral_gold_ad_default,
                adImage, R.dimen.dimen_2dp);

        businessAd = null;

        adImage.setBackground(null);
        adTagText.setVisibility(View.GONE);
        adTitlePlaceholder.setVisibility(View.GONE);
        adFromPlaceholder.setVisibility(View.GONE);

        adTitleText.setVisibility(View.VISIBLE);
        adTitleText.setText(ResourceUtils.getString(Browser.getApplication(),
                R.string.star_integral_ad_default_text));
        adFromText.setVisibility(View.GONE);

        actionText.setText(ResourceUtils.getString(Browser.getApplication(),
                R.string.star_integral_ad_action_earn_more));

        StatsReporter.onEvent("hourpop_backup_show");
    }

    private void showBusinessAd(final AdItem adModel) {
        if (adModel == null) {
            showDefaultAd();
            return;
        }

        LogUtils.log(TAG, "show ad\uff1a" + adModel.getCoverImage());

        // The previous content stays on screen while the cover loads; the views switch only inside
        // the callbacks.
        ImageLoader.with(context).loadImage(adModel.getCoverImage(), adImage,
                R.dimen.dimen_2dp,
                new ImageLoadListener() {
                    @Override
                    public void onLoadSuccess() {
                        // The image may arrive after the dialog has closed, and then nothing is
                        // updated or counted.
                        if (!isShowing()) {
                            return;
                        }
                        setAdButtonsEnabled(true);

                        // Only now do clicks go to the business ad.
                        businessAd = adModel;

                        adImage.setBackground(null);
                        adTagText.setVisibility(View.VISIBLE);
                        adTitlePlaceholder.setVisibility(View.GONE);
                        adFromPlaceholder.setVisibility(View.GONE);

                        adTitleText.setVisibility(View.VISIBLE);
                        adTitleText.setText(adModel.getTitle());
                        adFromText.setVisibility(View.VISIBLE);
                        adFromText.setText(adModel.getSource());

                        actionText.setText(ResourceUtils.getString(Browser.getApplication(),
                                R.string.star_integral_ad_action_read_now));

                        // The show is reported against the container, and recordShowToday adds one
                        // to today's count that canShowAdToday checks against the cap.
                        adModel.reportShow(containerLayout);

                        RewardGoldSdkAdController.recordShowToday();

                        StatsReporter.onEvent("hourpop_ad_show_business");
                    }

                    @Override
                    public void onLoadFailed() {
                        LogUtils.log(TAG, "ad image load failed");
                        if (!isShowing()) {
                            return;
                        }
                        // The default ad is drawn through a main-looper handler, so the views are
                        // changed on the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showDefaultAd();
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_img:
                dismiss();
                break;

            // These three views share one action. A jump pop-up goes first. Next comes a loaded
            // business ad, but only when the context is an Activity, since reportClick needs one.
            // Otherwise the default path runs. Each case then dismisses the dialog.
            case R.id.action_text:
            case R.id.ad_img:
            case R.id.ad_title_text:
                if (popUp != null && popUp.jumpBean != null) {
                    JumpRouter.jump(popUp.jumpBean, null);
                    StatsReporter.onEvent("hourpop_ad_click_" + popUp.jumpBean.type + "_" + popUp.jumpBean.url);
                } else if (businessAd != null && context instanceof Activity) {
                    businessAd.reportClick((Activity) context, containerLayout);
                    StatsReporter.onEvent("hourpop_ad_click_business");
                } else {
                    restoreMainUi();
                    StatsReporter.onEvent("hourpop_backup_click");
                }
                dismiss();
                break;
        }
    }

    /**
     * Opens the task center only when the main activity is not already running; otherwise the
     * click just closes the dialog.
     */
    private void restoreMainUi() {
        if (context == null) {
            return;
        }

        if (ActivityUtils.isMainActivityRunning()) {
            return;
        }

        IntentLauncher.openTaskCenter(false);
    }

    @Subscribe
    public void processAdEvent(RewardGoldAdEvent event) {
        if (event == null) {
            return;
        }
        // a jump pop-up takes the place of the ad
        if (!isShowing() || (popUp != null && popUp.jumpBean != null)) {
            return;
        }
        LogUtils.log(TAG, "process ad event");
        // An ad without a cover image is treated like no ad and gets the default content.
        if (event.adModel != null &&
                !TextUtils.isEmpty(event.adModel.getCoverImage())) {
            showBusinessAd(event.adModel);
        } else {
            showDefaultAd();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the cache makes a later dialog wait for a new fetchAd result instead of showing
        // this ad again.
        RewardGoldSdkAdController.clearCache();
        businessAd = null;
    }
}
