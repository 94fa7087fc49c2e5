/*
 * Shows a cached insert-screen image ad over an activity's container and handles taps on it.
 * onShow first runs hasCachedAd, which scans the stored chaping entries, keeps those in their time
 * window whose cached file matches the MD5, queues downloads for the rest, and picks one at random
 * into imagePath, jumpUrl and jumpType. The layout is inflated detached, the GIF is loaded and an
 * enter animation starts. A handler message then attaches the layout and reports exposure, and a
 * second message sent when the animation ends reveals the close button. Closing or tapping the
 * image goes through dismissAd, which detaches the layout and notifies the callback.
 */
package com.veltetor.homepages.insertscreen;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.FileUtils2;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.Md5Utils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.widget.GifView;
import com.veltetor.gamepark.AppLauncher;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsertScreenAdView extends AbstractInsertScreenAd implements View.OnClickListener, HandlerHelper.MessageCallback, InsertScreenAd {

    /**
     * Message codes for handlerMessage: the first attaches the layout and counts an exposure, the
     * second reveals the close button after the enter animation.
     */
    private static final int MSG_START_TIMER = 0;
    private static final int MSG_SHOW_CLOSE_BTN = 1;

    private RelativeLayout adLayout;
    private GifView gifView;
    private ImageView closeButton;

    /**
     * Filled by pickRandomAd during hasCachedAd; all three are empty strings when no cached entry
     * qualified.
     */
    private String imagePath;
    private String jumpUrl;
    private String jumpType;
    private File imageFile;
    private HandlerHelper.WeakHandler handler;
    /**
     * Set true after the first successful GIF load and not reset anywhere in this class;
     * isAvailable reports it.
     */
    private boolean shown;


    @Override
    public void onShow() {
        // hasCachedAd must run before getImagePath, because it is what fills imagePath, jumpUrl
        // and jumpType for this show.
        if (!hasCachedAd() || isShowing()) {
            return;
        }
        if (TextUtils.isEmpty(getImagePath()) || adContainer == null || !ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // Inflated with attachToRoot false, so nothing is visible yet; the view joins adContainer
        // only when MSG_START_TIMER reaches onExposure, after the GIF has loaded.
        adLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.insert_screen_layout, adContainer, false);
        initViews(adContainer);
        imageFile = getCachedImageFile();
        if (imageFile == null) {
            dismissAd();
            return;
        }
        // A failed load dismisses instead of showing an empty frame, and then no show time or
        // count is recorded.
        boolean loadResult = gifView.loadGifFile(imageFile);
        if (loadResult) {
            playEnterAnimation();
            handler = new HandlerHelper.WeakHandler(this);
            handler.sendEmptyMessage(MSG_START_TIMER);
            shown = true;
            // Records the show time and raises the own-ad counter by one, so a stored 4 becomes 5.
            PreferenceUtils.putLong(Browser.getApplication(), "insert_screen_ad_show_time", System.currentTimeMillis());
            int ownShowCount = PreferenceUtils.getInt(Browser.getApplication(), "insert_screen_own_ad_count", 0);
            PreferenceUtils.putInt(Browser.getApplication(), "insert_screen_own_ad_count", ownShowCount + 1);
            Browser.setSpecialDialogShow(true);
        } else {
            dismissAd();
        }
    }

    @Override
    public boolean isShowing() {
        // Tied to attachment: this is true only between addAdView and removeAdView, so a layout
        // that is inflated but not yet added counts as not showing.
        return adLayout != null && adLayout.getParent() != null;
    }

    @Override
    public boolean isAvailable() {
        return shown;
    }

    @Override
    public void release() {

    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_TIMER:
                onExposure();
                break;
            case MSG_SHOW_CLOSE_BTN:
                showCloseButton();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Close only dismisses; the image tap goes to onImageClick, which dismisses and then opens
        // the link.
        switch (v.getId()) {
            case R.id.ad_insert_delete:
                dismissAd();
                StatsReporter.reportEvent(new String[]{});
                StatsReporter.reportEvent(new String[]{});
                break;
            case R.id.ad_insert_screen_image_view:
                onImageClick();
                StatsReporter.reportEvent(new String[]{});
                StatsReporter.reportEvent(new String[]{});
                break;
            default:
                break;
        }

    }

    /**
     * Times are compared in seconds. With curTime 1000, an entry with sdate 900 and edate 1000 is
     * out of its window and its cached file is deleted, while edate 1001 keeps it. An in-window
     * entry counts only if its cached file's MD5 equals dataBean.md5; otherwise a fresh download
     * is queued, so it can appear on a later show. pickRandomAd runs even when nothing qualifies,
     * which resets the selection to empty strings.
     */
    private boolean hasCachedAd() {
        OperationADNetData data = OpenScreenAdManager.getInstance().getAdData();
        if (data != null && data.chaping != null && data.chaping.data != null) {
            boolean adValid = false;
            List<String> pathList = new ArrayList<>();
            Map<String, String> imgJumpLinkMap = new HashMap<>();
            List<OperationADNetData.AdBean.OperationDataBean> dataList = data.chaping.data;
            long curTime = System.currentTimeMillis() / 1000;
            for (OperationADNetData.AdBean.OperationDataBean dataBean : dataList) {
                String imgUrl = dataBean.img;
                if (TextUtils.isEmpty(imgUrl) || !URLUtil.isValidUrl(imgUrl)) {
                    continue;
                }
                if (curTime >= dataBean.sdate && curTime < dataBean.edate) {
                    String cachedImagePath = FileUtils2.getCachedFilePath(PathUtils.CachePaths.getAdInsertPath(), imgUrl);
                    if (!TextUtils.isEmpty(cachedImagePath) && TextUtils.equals(Md5Utils.getFileMd5(new File(cachedImagePath)), dataBean.md5)) {
                        adValid = true;
                        pathList.add(cachedImagePath);
                        // One map carries both values: the path itself keys the URL, and the path
                        // plus the suffix jumpType keys the jump type.
                        imgJumpLinkMap.put(cachedImagePath, dataBean.url);
                        imgJumpLinkMap.put(cachedImagePath + "jumpType", dataBean.jumpType);
                    } else {
                        OpenScreenAdManager.getInstance().downloadFile(imgUrl, PathUtils.CachePaths.getAdInsertPath(), true);
                    }
                } else {
                    FileUtils2.deleteFile(PathUtils.CachePaths.getAdInsertPath() + FileUtils2.getFileName(imgUrl));
                }
            }
            pickRandomAd(pathList, imgJumpLinkMap);
            return adValid;
        }
        return false;
    }

    /**
     * Exceptions and OutOfMemoryError are caught and printed, and whatever File was built before
     * the failure is returned.
     */
    private File getCachedImageFile() {
        File imageFile = null;
        try {
            String path = getImagePath();
            if (!TextUtils.isEmpty(getImagePath())) {
                imageFile = new File(path);
                if (imageFile.exists() && imageFile.isFile()) {
                    return imageFile;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return imageFile;
    }

    private void pickRandomAd(List<String> pathList, Map<String, String> imgJumpLinkMap) {
        if (pathList == null || imgJumpLinkMap == null) {
            return;
        }
        if (pathList.size() > 0) {
            // Shuffling and then taking index 0 gives each qualifying entry an equal chance.
            Collections.shuffle(pathList);
            imagePath = pathList.get(0);
            if (!TextUtils.isEmpty(imagePath)) {
                jumpUrl = imgJumpLinkMap.get(imagePath);
                jumpType = imgJumpLinkMap.get(imagePath + "jumpType");
            }
        } else {
            imagePath = "";
            jumpUrl = "";
            jumpType = "";
        }
    }

    private String getImagePath() {
        return imagePath;
    }

    private String getJumpUrl() {
        return jumpUrl;
    }

    public String getJumpType() {
        return jumpType;
    }

    private void onImageClick() {
        if (TextUtils.isEmpty(getJumpUrl()) || !ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // Dismissed before navigating, so the overlay is gone when the target screen opens.
        dismissAd();
        StatsReporter.reportEvent(new String[]{});
        // jumpType 2 opens the URL after login, 3 opens it as an H5 page through AppLauncher, and
        // any other value, null included, opens a plain web page.
        if (TextUtils.equals(getJumpType(), "2")) {
            IntentLauncher.openUrlAfterLogin(getJumpUrl());
        } else if (TextUtils.equals(getJumpType(), "3")) {
            AppLauncher.openH5Page(getJumpUrl());
        } else {
            IntentLauncher.openWebPage(activity, getJumpUrl());
        }
    }

    private void initViews(ViewGroup container) {
        if (container == null) {
            return;
        }
        gifView = (GifView) adLayout.findViewById(R.id.ad_insert_screen_image_view);
        // Caps the GIF's size with the insert_screen_max_w and insert_screen_max_h dimensions.
        gifView.setMaxSize(ResourceUtils.getDimenPixels(Browser.getApplication(), R.dimen.insert_screen_max_w), ResourceUtils.getDimenPixels(Browser.getApplication(), R.dimen.insert_screen_max_h));
        closeButton = (ImageView) adLayout.findViewById(R.id.ad_insert_delete);
        closeButton.setOnClickListener(this);
        gifView.setOnClickListener(this);
        // A click listener, even an empty one, makes the backdrop clickable, so taps outside the
        // image and close button are consumed instead of reaching views underneath.
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void dismissAd() {
        // The view is detached before notifyCallback runs, so isShowing already reports false to
        // the callback.
        removeAdView();
        clearImageFile();
        notifyCallback();
    }

    private void clearImageFile() {
        if (imageFile != null) {
            imageFile = null;
        }
    }

    private void removeAdView() {
        if (adContainer != null && adLayout != null && adLayout.getParent() != null) {
            adContainer.removeView(adLayout);
        }
    }

    private void addAdView() {
        // The parent checks let both add and remove be called repeatedly, since addView on a view
        // that already has a parent throws IllegalStateException.
        if (adContainer != null && adLayout != null && adLayout.getParent() == null) {
            adContainer.addView(adLayout);
        }
    }

    private void onExposure() {
        addAdView();
        StatsReporter.reportEvent(new String[]{});
        StatsReporter.reportEventWithKey(new String[]{"chaping_exposure_yunying"});
    }

    private void playEnterAnimation() {
        if (gifView == null || closeButton == null) {
            return;
        }
        Animation largeAnimation = AnimationUtils.loadAnimation(Browser.getApplication(), R.anim.scale_enlarge);
        // The 300 ms duration overrides the resource's own; the close button is made visible only
        // once this scale-in ends.
        largeAnimation.setDuration(300L);
        largeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The handler is created right after this animation starts, so the check covers an
                // end that arrives with no handler assigned.
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_SHOW_CLOSE_BTN);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        gifView.startAnimation(largeAnimation);
    }

    private void showCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

}
