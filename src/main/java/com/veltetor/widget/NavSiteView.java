/*
 * Renders one navigation-site grid cell: an icon, an HTML title and an optional corner badge for a
 * NavSite. Binding runs in two parts: setSiteViewData handles the title, view tags and badge, and
 * one of two icon loaders shows a cached bitmap, a letter placeholder or an async image load,
 * reporting the cell as visible to ScreenshotManager when linkType is 0. A badge of script type 3
 * is a Lottie zip kept under the app's navRes directory and named by its MD5; it is checked,
 * downloaded if needed, parsed on a background executor and played on the UI thread. Callbacks and
 * loaders hold the view weakly, so a pending load does not keep it alive.
 */
package com.veltetor.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.network.http.HttpClient;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.callback.ImageLoadListener;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.utils.SystemInfo;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.Md5Utils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.TextFormatter;
import com.veltetor.base.widget.TextDrawable;
import com.veltetor.homepages.ScreenshotManager;
import com.veltetor.homepages.model.NavSite;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.zip.ZipInputStream;

public class NavSiteView extends RelativeLayout {

    public ImageView iconView;

    public ImageView subIconView;

    public TextView titleView;

    public ImageView hotIndicator;

    public LottieAnimationView topIconView;

    public NavSiteView(Context context) {
        super(context);
        initViews(context);
    }

    public NavSiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(11)
    public NavSiteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflates the cell layout into this view and caches its children; subIconView is not looked
     * up here.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nav_site_grid_item, this);
        iconView = (ImageView) findViewById(R.id.imageview);
        titleView = (TextView) findViewById(R.id.textview);
        hotIndicator = (ImageView) findViewById(R.id.hot_indicator);
        topIconView = (LottieAnimationView) findViewById(R.id.top_icon);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeAllViews();
        if (iconView != null) {
            iconView.setImageDrawable(null);
        }
        if (subIconView != null) {
            subIconView.setImageDrawable(null);
        }
        if (SystemInfo.getSdkInt() >= 16) {
            clearBackground(this);
        } else {
            setBackgroundDrawable(null);
        }
    }

    @TargetApi(16)
    private void clearBackground(View view) {
        if (view != null) {
            view.setBackground(null);
        }
    }

    /**
     * Does nothing unless the title view, both badge views, the site and its jumpBean are all
     * present. The title is shown with empty tags stripped, falling back to the raw HTML when
     * stripping leaves nothing; an empty title leaves the previous text in place. The site, its
     * URL and its id are stored as view tags, and the colour is stored on the title view.
     */
    public void setSiteViewData(NavSite nav) {
        if (titleView == null || nav == null || nav.jumpBean == null || hotIndicator == null ||
                topIconView == null) {
            return;
        }
        if (!TextUtils.isEmpty(nav.title)) {
            String titleRemoveEmptyTag = TextFormatter.removeEmptyTags(nav.title);
            if (TextUtils.isEmpty(titleRemoveEmptyTag)) {
                titleView.setText(Html.fromHtml(nav.title));
            } else {
                titleView.setText(Html.fromHtml(titleRemoveEmptyTag));
            }
        }
        setTag(R.id.website_nav_data, nav);
        titleView.setTag(R.id.textColorTag, nav.color);
        setTag(R.id.website_nav_url, nav.jumpBean.url);
        setTag(R.id.website_nav_id, nav.id);

        // When isScriptShow is 1, both badges are hidden. Otherwise scriptType picks a static hot
        // marker (1), an image loaded into the Lottie view (2), a Lottie zip (3) or no badge. For
        // type 3 both views stay hidden until playLottie reveals the animation.
        if (nav.isScriptShow != 1) {
            if (nav.scriptType == 1) {
                hotIndicator.setVisibility(VISIBLE);
                topIconView.setVisibility(GONE);
            } else if (nav.scriptType == 2) {
                topIconView.setVisibility(VISIBLE);
                hotIndicator.setVisibility(GONE);
                ImageLoader.getInstance(getContext()).displayImage(nav.scriptDownUrl, topIconView);
            } else if (nav.scriptType == 3) {
                topIconView.setVisibility(GONE);
                hotIndicator.setVisibility(GONE);
                String destInPath = getResPath();
                File destIn = new File(destInPath + File.separator + nav.scriptFileMd5);
                prepareScript(destIn, nav);
            } else {
                topIconView.setVisibility(GONE);
                hotIndicator.setVisibility(GONE);
            }
        } else {
            topIconView.setVisibility(GONE);
            hotIndicator.setVisibility(GONE);
        }
    }

    /**
     * Creates the navRes directory under the app's files directory on first use. The same path
     * serves for lookups, deletion and download targets.
     */
    private String getResPath() {
        File destIn = new File(Browser.getApplication().getFilesDir().getPath() + File.separator + "navRes");
        if (destIn != null && !destIn.exists()) {
            destIn.mkdirs();
        }
        return destIn.getPath();
    }

    /**
     * A missing file triggers a download. An existing file is played only if its MD5 matches the
     * site's scriptFileMd5; otherwise it is deleted and fetched again, so a corrupt or outdated
     * file is replaced.
     */
    private void prepareScript(final File destIn, final NavSite site) {
        if (destIn == null || !destIn.exists()) {
            downloadScript(site);
            return;
        }
        if (isScriptValid(destIn, site)) {
            loadLottieAsync(destIn);//异步
        } else {//删除文件并重新下载
            removeScriptFile(destIn);
            downloadScript(site);
        }
    }

    /**
     * Deletes the cached zip named by the given MD5 and hides the animation view; an empty MD5 is
     * ignored.
     */
    public void deleteScriptFile(String scriptFileMd5) {
        if (TextUtils.isEmpty(scriptFileMd5)) {
            return;
        }
        File destIn = new File(getResPath() + File.separator + scriptFileMd5);
        removeScriptFile(destIn);
    }

    /**
     * Also hides the Lottie view whether or not a file existed, so a removed script leaves no
     * badge behind.
     */
    private void removeScriptFile(File scriptFile) {
        if (scriptFile != null && scriptFile.exists()) {
            scriptFile.delete();
        }
        topIconView.setVisibility(GONE);
    }


    /**
     * Returns without doing anything when the URL, the MD5 or the network is missing. The file is
     * saved under navRes with the MD5 as its name, which is the path prepareScript checks on the
     * next bind. The downloaded bytes must still pass the MD5 check before they are played.
     */
    private void downloadScript(final NavSite site) {
        if (site == null || TextUtils.isEmpty(site.scriptDownUrl)
                || TextUtils.isEmpty(site.scriptFileMd5)) {
            return;
        }
        if(!NetworkUtils2.isNetworkAvailable(Browser.getApplication())){
            return;
        }
        String destInPath = getResPath();
        HttpClient.download(site.scriptDownUrl, new FileCallback(destInPath, site.scriptFileMd5) {
            @Override
            public void onSuccess(Response<File> response) {
                File scriptFile = response.body();
                if (scriptFile == null) {
                    return;
                }
                if (isScriptValid(scriptFile, site)) {//异步
                    loadLottieAsync(scriptFile);
                } else {//删除文件
                    removeScriptFile(scriptFile);
                }
            }

            @Override
            public void onError(Response<File> response) {
                // A file left behind by the failed download is deleted and the badge hidden.
                super.onError(response);
                File scriptFile = response.body();
                if (scriptFile == null) {
                    return;
                }
                removeScriptFile(scriptFile);
            }
        });
    }

    /**
     * Runs from the background loader thread, so the view changes are posted to the view's message
     * queue. The posted task also bails out when the context is not a live Activity.
     */
    private void playLottie(final LottieComposition composition) {
        if (topIconView == null || composition == null) {
            return;
        }
        //激活状态下才能执行异步任务
        topIconView.post(new Runnable() {
            @Override
            public void run() {
                if (topIconView == null || hotIndicator == null) {
                    return;
                }
                if (!(getContext() instanceof Activity)
                        || !ActivityUtils.isActivityAlive((Activity) getContext())) {
                    return;
                }
                topIconView.setVisibility(VISIBLE);
                hotIndicator.setVisibility(GONE);
                // Clears any bitmap a type 2 badge may have set, and stops a running animation,
                // before the new composition is applied.
                topIconView.setImageBitmap(null);//清除Bitmap
                if (topIconView.isAnimating()) {
                    topIconView.cancelAnimation();//清除动画
                }
                topIconView.setComposition(composition);
                topIconView.playAnimation();
            }
        });

    }

    private void loadLottieAsync(final File scriptFile) {
        BackgroundExecutor.execute(new LottieZipLoader(scriptFile, this));
    }

    /**
     * Parses a Lottie zip off the UI thread. The view is held weakly, and the task quits if the
     * view has been collected or the file is null. Any exception, such as a bad zip, is printed
     * and the badge stays hidden.
     */
    static class LottieZipLoader implements Runnable {
        private File file;
        private ZipInputStream zipStream;
        private WeakReference<NavSiteView> viewRef;

        public LottieZipLoader(File scriptFile, NavSiteView view) {
            this.file = scriptFile;
            viewRef = new WeakReference<NavSiteView>(view);
        }

        @Override
        public void run() {
            try {
                NavSiteView view = viewRef == null ? null : viewRef.get();
                if (view == null) {
                    return;
                }
                if (file == null) {
                    return;
                }
                zipStream = new ZipInputStream(new FileInputStream(file));
                LottieResult<LottieComposition> result = LottieCompositionFactory
                        .fromZipStreamSync(zipStream, null);
                LottieComposition composition = result.getValue();
                if (composition == null) {
                    return;
                }
                // 异步
                view.playLottie(composition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Valid only when the file exists, the site has a non-empty expected MD5, and the file's MD5
     * equals it exactly.
     */
    private boolean isScriptValid(File scriptFile, NavSite site) {
        return scriptFile != null && scriptFile.exists() && site != null && !TextUtils.isEmpty(site.scriptFileMd5)
                && TextUtils.equals(Md5Utils.getFileMd5(scriptFile), site.scriptFileMd5);
    }

    /**
     * Binds data before the icon and reports visibility through onPageVisible. site must not be
     * null here, because its fields are read directly.
     */
    public void bindSite(NavSite site, int linkType, int position, boolean headerM) {
        setSiteViewData(site);
        loadIconImage(site.iconUrl, site.title, position, linkType, headerM);
    }


    /**
     * Variant of the icon loader that binds data itself on each path and reports visibility
     * through onPageVisibleSync. The add icon short-circuits. An empty or default.png URL gets the
     * default image, or a rounded letter tile made from the first character of the tag-stripped
     * title, uppercased; for example, the title news gives N. Otherwise a cached bitmap is used at
     * once, and failing that the image loads asynchronously with a placeholder while
     * NavSiteIconCallback reports the outcome.
     */
    public void loadSiteIcon(NavSite site, int position, int linkType, boolean headerM) {
        if (site == null || iconView == null) {
            return;
        }
        if (loadAddIcon(site.iconUrl, headerM)) {
            setSiteViewData(site);
            return;
        }
        if (TextUtils.isEmpty(site.iconUrl) || site.iconUrl.equals("default.png")) {
            if (TextUtils.isEmpty(site.title)) {
                iconView.setImageResource(R.drawable.hot_navsite_default_img);
            } else {
                String title = TextFormatter.removeEmptyTags(site.title);
                if (TextUtils.isEmpty(title)) {
                    iconView.setImageResource(R.drawable.hot_navsite_default_img);
                } else {
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .useFont(Typeface.DEFAULT)
                            .fontSize(getResources().getDimensionPixelSize(R.dimen.F013))
                            .bold()
                            .toUpperCase().endConfig()
                            .buildRoundRect(String.valueOf(title.charAt(0)), getResources().getColor(R.color.nav_site_defalut_grid_item_color), getResources().getDimensionPixelSize(R.dimen.nav_site_icon_radius));//默认字符
                    iconView.setImageDrawable(drawable);
                }
            }
            setSiteViewData(site);
            // Visibility is reported only for linkType 0, and here immediately, since the icon is
            // already set.
            if (linkType == 0) {
                ScreenshotManager.getInstance().onPageVisibleSync(position);
            }
        } else {
            Bitmap cachebitmap = ImageLoader.getInstance(getContext()).getCachedBitmap(getContext(), "navsite", site.iconUrl);
            if (cachebitmap != null) {
                iconView.setImageBitmap(cachebitmap);
                setSiteViewData(site);
                if (linkType == 0) {
                    ScreenshotManager.getInstance().onPageVisibleSync(position);
                }
            } else {
                setSiteViewData(site);
                ImageLoader.getInstance(getContext()).loadImage(site.iconUrl, iconView, R.drawable.rect_corner2_bg, new NavSiteIconCallback(site, this, linkType, position));
            }
        }
    }

    /**
     * Makes the same icon choice as loadSiteIcon but without binding data; it notifies
     * ScreenshotManager through onPageVisible and hands failures to ImageIconCallback.
     */
    private void loadIconImage(final String url, String title, final int position, int linkType, boolean headerM) {
        if (iconView == null) {
            return;
        }
        if (loadAddIcon(url, headerM)) {
            return;
        }
        if (TextUtils.isEmpty(url) || url.equals("default.png")) {
            if (TextUtils.isEmpty(title)) {
                iconView.setImageResource(R.drawable.hot_navsite_default_img);
            } else {
                String name = TextFormatter.removeEmptyTags(title);
                if (TextUtils.isEmpty(name)) {
                    iconView.setImageResource(R.drawable.hot_navsite_default_img);
                } else {
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .useFont(Typeface.DEFAULT)
                            .fontSize(getResources().getDimensionPixelSize(R.dimen.F013))
                            .bold()
                            .toUpperCase().endConfig()
                            .buildRoundRect(String.valueOf(name.charAt(0)), getResources().getColor(R.color.nav_site_defalut_grid_item_color), getResources().getDimensionPixelSize(R.dimen.nav_site_icon_radius));//默认字符
                    iconView.setImageDrawable(drawable);
                }
            }
            if (linkType == 0) {
                ScreenshotManager.getInstance().onPageVisible(position);
            }
        } else {
            Bitmap cachebitmap = ImageLoader.getInstance(getContext()).getCachedBitmap(getContext(), "navsite", url);
            if (cachebitmap != null) {
                iconView.setImageBitmap(cachebitmap);
                if (linkType == 0) {
                    ScreenshotManager.getInstance().onPageVisible(position);
                }
            } else {
                ImageLoader.getInstance(getContext()).loadImage(url, iconView, R.drawable.rect_corner2_bg, new ImageIconCallback(position, url, iconView, linkType));
            }
        }
    }


    /**
     * Returns true only for the fixed add-icon URL, loading it with the add drawable as
     * placeholder and no listener. When it returns true, both icon loaders skip their normal
     * paths.
     */
    public boolean loadAddIcon(String url, boolean headerM) {
        if (!TextUtils.isEmpty(url)
                && TextUtils.equals(url, "http://app.navsite.example/mobile_data/images/hotsites/nav_site_icon_add.png")) {
            ImageLoader.getInstance(getContext()).loadImage(url, iconView, R.drawable.ic_nav_sites_add, null);
            return true;
        }
        return false;
    }

    /**
     * Hides the badge matching the site's script type. For type 3 the cached zip is also deleted,
     * which hides the animation view too.
     */
    public void updateScriptVisibility(NavSite mNavSite) {
        if (null == mNavSite) {
            return;
        }
        int scriptType = mNavSite.scriptType;//脚本类型：1:锚点，2：动画，3：脚本
        if (scriptType == 1 && hotIndicator != null) {
            hotIndicator.setVisibility(GONE);
        } else if (topIconView != null && scriptType == 2) {
            topIconView.setVisibility(GONE);
        } else if (topIconView != null && scriptType == 3) {
            deleteScriptFile(mNavSite.scriptFileMd5);
        }
    }

    /**
     * 异步截屏回掉
     */
    static class NavSiteIconCallback implements ImageLoadListener {

        WeakReference<NavSiteView> viewRef;
        NavSite site;
        /**
         * hotMode carries the linkType; only 0 triggers a visibility report.
         */
        int hotMode = -1;
        int position;

        public NavSiteIconCallback(NavSite site, NavSiteView view, int hotMode, int position) {
            viewRef = new WeakReference<NavSiteView>(view);
            this.site = site;
            this.hotMode = hotMode;
            this.position = position;
        }

        /**
         * Reports visibility only while the view is still reachable.
         */
        @Override
        public void onLoadSuccess() {
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            if (hotMode == 0) {
                ScreenshotManager.getInstance().onPageVisibleSync(position);
            }
        }

        /**
         * On failure the default image replaces the icon and visibility is reported, except for
         * the add-icon URL, where nothing happens.
         */
        @Override
        public void onLoadFailed() {
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            if (!TextUtils.equals(site.iconUrl, "http://app.navsite.example/mobile_data/images/hotsites/nav_site_icon_add.png")) {
                viewRef.get().iconView.setImageResource(R.drawable.hot_navsite_default_img);
                if (hotMode == 0) {
                    ScreenshotManager.getInstance().onPageVisibleSync(position);
                }
            }

        }
    }

    /**
     * 异步截屏回掉
     */
    static class ImageIconCallback implements ImageLoadListener {

        WeakReference<ImageView> imageRef;

        int position;
        int hotMode = -1;
        String iconUrl;

        public ImageIconCallback(int position, String iconUrl, ImageView imgView, int linkType) {
            imageRef = new WeakReference<ImageView>(imgView);
            this.position = position;
            this.iconUrl = iconUrl;
            hotMode = linkType;
        }

        /**
         * Unlike NavSiteIconCallback, both success and failure report visibility for linkType 0
         * even after the image view has been collected; only the fallback image needs the view.
         */
        @Override
        public void onLoadSuccess() {
            if (hotMode == 0) {
                ScreenshotManager.getInstance().onPageVisible(position);
            }
        }

        @Override
        public void onLoadFailed() {
            if (imageRef != null && imageRef.get() != null) {
                if (!TextUtils.equals(iconUrl, "http://app.navsite.example/mobile_data/images/hotsites/nav_site_icon_add.png")) {
                    imageRef.get().setImageResource(R.drawable.hot_navsite_default_img);
                }
            }
            if (hotMode == 0) {
                ScreenshotManager.getInstance().onPageVisible(position);
            }
        }
    }
}
