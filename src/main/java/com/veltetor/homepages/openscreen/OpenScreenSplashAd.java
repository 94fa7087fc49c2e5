/*
 * Shows the self-served open-screen image ad. initViews uses prepareImages and pickRandomAd to
 * choose a cached, MD5-verified image, loads it into a GifView, wires the click and skip handlers,
 * and starts a countdown of 3 to 10 seconds. On a successful show it records the show time and
 * increments the own-ad counter that OpenScreenAdManager reads. finish cancels the timer, hides
 * the view and posts event 1003 with the click flag, which OpenScreenEventHandler consumes.
 */
package com.veltetor.homepages.openscreen;

import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.FileUtils2;
import com.veltetor.base.utils.Md5Utils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.widget.GifView;
import com.veltetor.homepages.insertscreen.OpenScreenAdManager;
import com.veltetor.homepages.insertscreen.OperationADNetData;
import com.veltetor.homepages.insertscreen.OperationADNetData.AdBean;
import com.veltetor.utils.CountdownTimer;
import com.veltetor.utils.PathUtils;
import com.veltetor.utils.eventmodel.OpenScreenEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenScreenSplashAd extends HomepageControllerBase {

    /**
     * Created only once initViews reaches the countdown step; finish allows for it still being
     * null.
     */
    private CountdownTimer countdownTimer;

    /**
     * imagePath and clickUrl are set by pickRandomAd and are empty strings when no image is ready.
     */
    private String imagePath;
    private String clickUrl;

    @Override
    public void initViews() {
        // When no verified image is ready, nothing is attached, no timer starts and no show is
        // recorded.
        if (!prepareImages()) {
            return;
        }
        if (TextUtils.isEmpty(getImagePath())) {
            return;
        }
        GifView imageView = (GifView) contentView.findViewById(R.id.open_screen_image);
        try {
            String imageUrl = getImagePath();
            File file = new File(imageUrl);
            // Any load failure, including an OutOfMemoryError while decoding, closes the ad
            // through finish(false) and reports.
            if (!file.exists() || !file.isFile() || !imageView.loadFile(file)) {
                finish(false);
                reportShown();
                return;
            }
        } catch (Exception e) {
            finish(false);
            reportShown();
            return;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            finish(false);
            reportShown();
            return;
        }

        attachView();

        // A click closes the ad with isAdClick true and posts 1004/2001 with the URL so the
        // handler opens it. Clicks are ignored when the image has no click URL.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(getClickUrl())) {
                    return;
                }
                finish(true);
                BusProvider.getInstance().post(new OpenScreenEvent(1004, 2001, getClickUrl()));

                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});

                StatsReporter.report(new String[]{});
            }
        });

        final TextView jumpView = (TextView) contentView.findViewById(R.id.open_screen_jump);
        jumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});

                finish(false);
            }
        });

        OperationADNetData adNetData = OpenScreenAdManager.getInstance().getAdData();
        // Same clamp as OpenScreenAdManager.getDuration; for example, a configured 2 becomes 3 and
        // 12 becomes 10.
        int duration = (adNetData != null && adNetData.kaiping != null) ? adNetData.kaiping.duration : 4;
        if (duration < 3) {
            duration = 3;
        } else if (duration > 10) {
            duration = 10;
        }
        countdownTimer = new CountdownTimer(duration, 1, jumpView);
        countdownTimer.start();
        countdownTimer.setFinishListener(new CountdownTimer.OnFinishListener() {
            @Override
            public void onFinish() {
                finish(false);
            }
        });

        // The show time and own-ad counter written here feed chooseAd's interval and total-cap
        // checks; a stored count of 2 becomes 3.
        PreferenceUtils.put(Browser.getApplication(), "open_screen_ad_show_time", System.currentTimeMillis());
        int count = PreferenceUtils.get(Browser.getApplication(), "open_screen_own_ad_count", 0);
        PreferenceUtils.put(Browser.getApplication(), "open_screen_own_ad_count", count + 1);

        StatsReporter.report(new String[]{});
        StatsReporter.report(new String[]{});

        StatsReporter.report(new String[]{});
    }

    /**
     * Thanks to the isShowing check, a second call (for example the timer after a click) only
     * cancels the timer and posts nothing.
     */
    private void finish(boolean isAdClick) {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (isShowing()) {
            hideView();
            BusProvider.getInstance().post(new OpenScreenEvent(1003, 2001, isAdClick));
        }
    }

    /**
     * Needs a non-empty stored config string but reads the items from getAdData. Items with an
     * empty or invalid image URL are skipped and expired items have their file deleted. Verified
     * files are collected together with their click URLs, and all other in-window items are queued
     * for download. The method returns true if any file is ready.
     */
    private boolean prepareImages() {
        OperationADNetData adNetData = null;
        String adDataStr = PreferenceUtils.getString(Browser.getApplication(), "open_screen_ad_data", null);
        if (TextUtils.isEmpty(adDataStr)) {
            return false;
        }

        List<String> imgList = new ArrayList<>();
        Map<String, String> urlList = new HashMap<>();
        boolean hasReadyImages = false;
        adNetData = OpenScreenAdManager.getInstance().getAdData();

        if (adNetData != null && adNetData.kaiping != null && adNetData.kaiping.data != null) {
            List<AdBean.OperationDataBean> list = adNetData.kaiping.data;
            String filePath;
            long currentTimestamp = System.currentTimeMillis() / 1000;
            for (AdBean.OperationDataBean operationBean : list) {
                String img = operationBean.img;

                if (TextUtils.isEmpty(img) || !URLUtil.isValidUrl(img)) {
                    continue;
                }

                if (currentTimestamp < operationBean.sdate || currentTimestamp >= operationBean
                        .edate) {
                    // 不在有效期内，删除本地缓存
                    FileUtils2.deleteFile(PathUtils.CachePaths.getScreenPath() + FileUtils2
                            .fileNameOf(img));
                } else {
                    filePath = FileUtils2.resolvePath(PathUtils.CachePaths.getScreenPath(), img);
                    if (!TextUtils.isEmpty(filePath) && TextUtils.equals(Md5Utils.fileMd5(new File
                            (filePath)), operationBean.md5)) {
                        imgList.add(filePath);
                        urlList.put(filePath, operationBean.url);
                        hasReadyImages = true;
                    } else {
                        OpenScreenAdManager.getInstance().downloadFile(img, PathUtils.CachePaths
                                .getScreenPath(), false);
                    }
                }
            }
            pickRandomAd(imgList, urlList);
        }

        return hasReadyImages;
    }

    private String getImagePath() {
        return imagePath;
    }

    private String getClickUrl() {
        return clickUrl;
    }

    /**
     * Shuffling and taking the first entry gives each ready image an equal chance, so with 3 ready
     * images each has a 1/3 chance. An empty list sets both fields to "".
     */
    private void pickRandomAd(List<String> imgList, Map<String, String> urlList) {
        if (imgList == null || urlList == null) {
            return;
        }
        if (imgList.size() > 0) {
            Collections.shuffle(imgList);
            imagePath = imgList.get(0);

            if (!TextUtils.isEmpty(imagePath)) {
                clickUrl = urlList.get(imagePath);
            }
        } else {
            imagePath = "";
            clickUrl = "";
        }
    }

    private void reportShown() {
        StatsReporter.report(new String[]{});
    }

}
