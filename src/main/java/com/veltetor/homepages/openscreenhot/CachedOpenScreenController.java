/*
 * Shows one locally cached GIF ad on hot start and finishes the activity when a countdown ends or
 * the user taps. The ad is chosen at random from ads whose time window is open and whose cached
 * file matches its MD5. hasCachedAd scans the ad list, queues downloads for missing or mismatched
 * files, deletes files of ads outside their window, and stores the chosen path and URL in fields.
 * initViews then loads that file, wires the two tap targets and starts a countdown clamped to 3–10
 * seconds. sendShowEvent supplies the cache directory.
 */
package com.veltetor.homepages.openscreenhot;

import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.FileUtils2;
import com.veltetor.base.utils.Md5Utils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.widget.GifView;
import com.veltetor.homepages.insertscreen.OpenScreenAdManager;
import com.veltetor.homepages.insertscreen.OperationADNetData;
import com.veltetor.homepages.openscreen.HomepageControllerBase;
import com.veltetor.utils.CountdownTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热启动开屏多个广告展示   之前缓存的
 */
public abstract class CachedOpenScreenController extends HomepageControllerBase {
    private CountdownTimer countdown;
    private String localImagePath;
    private String jumpUrl;

    @Override
    public void initViews() {
        // This call must come first, because it is what sets the localImagePath and jumpUrl fields
        // read below.
        boolean hasAd = hasCachedAd();
        if (!hasAd) {
            return;
        }

        String imagePath = getLocalImagePath();
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        GifView adImage = (GifView) contentView.findViewById(R.id.open_screen_image);
        try {
            File file = new File(getLocalImagePath());
            // A missing path, a directory, or a file the GifView cannot decode all count as a
            // failed load.
            if (!file.exists() || !file.isFile() || !adImage.loadGif(file)) {
                onLoadFailed();
                dismiss();
                return;
            }
        } catch (Exception e) {
            onLoadFailed();
            dismiss();
            return;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            onLoadFailed();
            dismiss();
            return;
        }

        attachView();
        onAdPresented();

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the ad area do nothing unless the chosen ad has a non-empty URL.
                // Otherwise reportRequest runs and the screen closes.
                if (TextUtils.isEmpty(getJumpUrl())) {
                    return;
                }
                reportRequest();
                dismiss();
            }
        });

        final TextView skipView = (TextView) contentView.findViewById(R.id.open_screen_jump);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportExposure();
                dismiss();
            }
        });

        // Defaults to 5 seconds unless the hot-start config gives a duration. The value is then
        // clamped, so 1 becomes 3 and 15 becomes 10.
        int counttime = 5;
        OperationADNetData operationADNetData = OpenScreenAdManager.getInstance().getAdData();
        if (operationADNetData != null && operationADNetData.kaipingHot != null) {
            counttime = operationADNetData.kaipingHot.duration;
        }

        if (counttime < 3) {
            counttime = 3;
        } else if (counttime > 10) {
            counttime = 10;
        }

        countdown = new CountdownTimer(counttime, 1, skipView);
        countdown.start();
        countdown.setFinishListener(new CountdownTimer.OnFinishListener() {
            @Override
            public void onFinish() {
                //时间到关闭广告
                dismiss();
            }
        });
        reportClick();
    }

    /**
     * Cancelling the countdown first stops its finish listener from calling dismiss again. The
     * show time is recorded and the activity finished only while still showing.
     */
    private void dismiss() {
        if (countdown != null) {
            countdown.cancel();
        }
        if (isShowing()) {
            recordShowTime();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    private boolean hasCachedAd() {
        // With no stored ad data there is no cached ad, and the manager's list is not checked.
        String options = PreferenceUtils.getString(Browser.getApplication(), "open_screen_ad_data", null);
        if (TextUtils.isEmpty(options)) {
            return false;
        }
        boolean hasCachedAdData = false;
        List<String> listFileName = new ArrayList<>();
        Map<String, String> indexUrl = new HashMap<>();

        OperationADNetData adHotData = OpenScreenAdManager.getInstance().getAdData();
        if (adHotData != null && adHotData.kaipingHot != null && adHotData.kaipingHot.data != null) {
            List<OperationADNetData.AdBean.OperationDataBean> data = adHotData.kaipingHot.data;

            //获取当前时间(秒)
            long currentTime = System.currentTimeMillis() / 1000;
            for (OperationADNetData.AdBean.OperationDataBean bean : data) {
                String imgUrl = bean.img;
                if (!TextUtils.isEmpty(imgUrl) && URLUtil.isValidUrl(imgUrl)) {
                    //根据时间轴判断是否有效
                    if (currentTime >= bean.sdate && currentTime < bean.edate) {
                        //判断在不在本地
                        String strFilePath = FileUtils2.getCachedFile(sendShowEvent(), imgUrl);
                        // An ad qualifies only if its file is cached and its MD5 matches.
                        // Otherwise a download is queued and the ad is skipped this time.
                        if (TextUtils.isEmpty(strFilePath) || !TextUtils.equals(Md5Utils.getFileMd5(new File(strFilePath)), bean.md5)) {
                            //本地没有 下载下来
                            OpenScreenAdManager.getInstance().downloadFile(imgUrl, sendShowEvent(), false);
                        } else {
                            listFileName.add(strFilePath);
                            // Maps each cached file back to its ad's URL, so the random pick
                            // yields both together.
                            indexUrl.put(strFilePath, bean.url);
                            hasCachedAdData = true;
                        }
                    } else {
                        // This branch also covers ads that have not started yet, so their files
                        // are removed as well.
                        String fileName = FileUtils2.fileNameFromUrl(imgUrl);
                        //删除无效的
                        FileUtils2.deleteFile(sendShowEvent() + fileName);
                    }
                }
            }
            // Runs even when nothing qualified, so the empty-list branch clears the stored path
            // and URL.
            selectRandomAd(listFileName, indexUrl);
        }
        return hasCachedAdData;
    }

    private String getLocalImagePath() {
        return localImagePath;
    }

    String getJumpUrl() {
        return jumpUrl;
    }

    /**
     * Picks one qualifying ad at random. An empty list resets both path and URL to empty, so
     * initViews() returns early.
     */
    private void selectRandomAd(List<String> adList, Map<String, String> map) {
        if (adList == null || map == null) {
            return;
        }

        int adCount = adList.size();
        if (adCount > 0) {
            // Shuffling and then taking the first entry gives each qualifying ad the same chance.
            Collections.shuffle(adList);
            localImagePath = adList.get(0);
            if (!TextUtils.isEmpty(localImagePath)) {
                jumpUrl = map.get(localImagePath);
            }
        } else {
            localImagePath = "";
            jumpUrl = "";
        }
    }

    private void onLoadFailed() {
        reportSkip();
    }

    protected abstract void recordShowTime();
    protected abstract String sendShowEvent();
    protected abstract void reportClick();
    protected abstract void onAdPresented();
    protected abstract void reportExposure();
    protected abstract void reportRequest();
    protected abstract void reportSkip();
}
