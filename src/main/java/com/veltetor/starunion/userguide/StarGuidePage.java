/*
 * Shows a downloaded guide picture as an overlay inside a given container, inflating it from a
 * ViewStub on first use. show checks the cache key, sets up the views, verifies the cached file
 * (by md5 for types 2, 3 and 4 when a checksum is configured), loads it into a GifView and makes
 * the container visible only while the activity is still valid. Showing records stats and, for
 * types 1 and 2, an opened flag in preferences; hiding a visible overlay stops the animation and
 * deletes the cached picture. Tapping the picture opens the task center and the delete button
 * dismisses.
 */
package com.veltetor.starunion.userguide;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.Md5Utils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.widget.GifView;
import com.veltetor.starunion.adswitch.StarSwitchBean;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.taskcenter.StarPicCache;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.webframe.WebUrlUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class StarGuidePage implements View.OnClickListener {

    /**
     * Found by initViews; they stay null until a show call reaches it.
     */
    private GifView gifView;
    private ImageView deleteButton;
    private View container;

    private WeakReference<Activity> activityRef;
    /**
     * Kept from the last show call so click handling and dismissal use the same key and type.
     */
    private String cacheKey;
    private int type;


    /**
     * Returns true only when the overlay actually became visible.
     */
    public boolean show(Activity activity, ViewGroup adContainer, String picCacheKey, int type) {
        this.type = type;
        this.cacheKey = picCacheKey;
        if (!isGuideAllowed()) {
            return false;
        }
        if (isShowing()) {
            return false;
        }
        if (adContainer == null) {
            return false;
        }
        activityRef = new WeakReference<>(activity);
        if (!initViews(adContainer)) {
            return false;
        }
        boolean picFileValid = false;
        try {
            File picFile = StarPicCache.getPicFile(cacheKey);
            if (isImageValid(picFile, type)) {
                // The GifView's own load result decides whether the picture counts as valid.
                picFileValid = gifView.setGifFile(picFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The container is not visible yet at this point, so dismiss only stops the GifView and
        // the cached picture is kept.
        if (!picFileValid) {
            dismiss();
            return false;
        }
        return tryShow();
    }

    // Types 3 and 4 are the login gold pages, type 2 the task guide page; other types skip the md5 check.
    private boolean isImageValid(File file, int type) {
        // A missing file fails; an absent switch bean or an unset checksum accepts the file
        // without hashing it.
        if (file == null || !file.exists()) {
            return false;
        }
        String md5 = "";
        if (type == 3) {
            StarSwitchBean.DataBean.FloatWindowSwitchBean floatWindowSwitch = StarSwitchUtils.getFloatWindowSwitch();
            if (floatWindowSwitch == null) {
                return true;
            }
            md5 = floatWindowSwitch.loginGetGoldImgMd5;
        } else if (type == 4) {
            StarSwitchBean.DataBean.FloatWindowSwitchBean floatWindowSwitch = StarSwitchUtils.getFloatWindowSwitch();
            if (floatWindowSwitch == null) {
                return true;
            }
            md5 = floatWindowSwitch.loginGetGoldGuideImgMd5;
        } else if (type == 2) {
            StarSwitchBean.DataBean.TaskGuidePageSwitch taskGuidePageSwitch = StarSwitchUtils.getTaskGuidePageSwitch();
            if (taskGuidePageSwitch == null) {
                return true;
            }
            md5 = taskGuidePageSwitch.imgUrlMd5;
        }
        // Types other than 2, 3 and 4 leave md5 unset, so they pass here.
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        // The file's digest must match the configured one exactly; a mismatch rejects the picture.
        return TextUtils.equals(Md5Utils.fileMd5(file), md5);
    }

    public boolean isShowing() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.star_guide_page_delete:
                dismiss();
                break;
            case R.id.star_guide_page_image_view:
                // Type 1 is the first-launch guide that StarGuideManager.downloadGuideImage
                // fetches.
                if (type == 1) {
                    StatsReporter.reportEvent("首次启动弹窗点击次数");
                }
                onRewardClicked();
                break;
        }
    }

    private boolean isGuideAllowed() {
        // The cache key is checked as a URL, so the overlay appears only for keys that WebUrlUtils
        // accepts.
        return WebUrlUtils.isStarUnionUrl(cacheKey);
    }

    /**
     * Reports events according to the user state, then dismisses before opening the task center,
     * so the overlay is hidden and its cached picture removed.
     */
    private void onRewardClicked() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (!StarTaskCenterManager.getInstance().isUserStateOn()) {
            StatsReporter.reportEvent("redbag_got_click");
            StatsReporter.reportEvent("redbag_got_click_homepage");
        } else {
            StatsReporter.reportEvent("redbag_getsuccess_click");
            StatsReporter.reportEvent("redbag_getsuccess_click_homepage");
        }
        dismiss();
        IntentLauncher.openTaskCenter(false);
    }

    private boolean initViews(ViewGroup adContainer) {
        if (adContainer == null) {
            return false;
        }
        ViewStub viewStub = adContainer.findViewById(R.id.star_guide_container_stub);
        // A stub still attached to a parent has not been inflated; after inflation it is removed,
        // so later calls skip this step.
        if (viewStub != null && viewStub.getParent() != null) {
            viewStub.inflate();
        }
        // Lookup works on the first and later calls, because the inflated layout stays in the
        // container.
        container = adContainer.findViewById(R.id.star_guide_page_container);
        if (container == null) {
            return false;
        }
        gifView = container.findViewById(R.id.star_guide_page_image_view);
        deleteButton = container.findViewById(R.id.star_guide_page_delete);
        deleteButton.setOnClickListener(this);
        gifView.setOnClickListener(this);
        // Consumes taps so they do not reach the views below the overlay.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return true;
    }

    public void dismiss() {
        hideContainer();
        stopGif();
    }

    private void stopGif() {
        if (gifView != null) {
            gifView.stop();
        }
    }

    private void hideContainer() {
        // Hiding happens only while visible, so the cached picture is deleted once for each shown
        // overlay.
        if (container == null || !isShowing()) {
            return;
        }
        container.setVisibility(View.GONE);
        StarPicCache.deleteCachedPic(cacheKey);
    }

    /**
     * Type 1 sets the opened flag that shouldShowGuidePage checks, and type 2 sets its own
     * cash-guide flag; types 3 and 4 only report events.
     */
    private boolean showContainer() {
        if (container == null || isShowing()) {
            return false;
        }
        if (type == 1) {
            PreferenceUtils.putBoolean(Browser.getApplication(), "star_guide_page_opened", true);
            StatsReporter.reportEvent("首次启动弹窗展示次数");
        } else if (type == 2) {
            PreferenceUtils.putBoolean(Browser.getApplication(), "star_cash_guide_page_opened", true);
        }
        if (type == 3) {
            StatsReporter.reportEvent("task_get");
        }
        if (type == 4) {
            StatsReporter.reportEvent("task_got");
        }
        container.setVisibility(View.VISIBLE);
        return true;
    }

    private boolean tryShow() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        // The activity is checked last, right before the container is made visible.
        if (!ActivityUtils.isActivityValid(activity)) {
            return false;
        }
        return showContainer();
    }

}
