/*
 * Share panel behaviour for a web page. Clicks in the share dialog close it, send plain text to
 * the system chooser, copy the link, or share a web card through the social SDK to WeChat,
 * Moments, QQ, QZone or Sina. A platform share requests storage permission, checks that the target
 * app is installed, picks a thumbnail and then builds a UMWeb card with title, description and
 * thumbnail. Outcomes go back through the optional ShareCallback. Builder gathers the constructor
 * arguments, with the URL defaulting to a fixed address.
 */
package com.veltetor.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.utils.ClipboardUtils;
import com.veltetor.videosupport.ShareCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class WebShare extends BaseShare {

    /**
     * Consulted only when neither the default URL nor a live bitmap settles the thumbnail.
     */
    private final String imageUrl;
    /**
     * Optional. Every use is null-checked, so sharing works without it.
     */
    private ShareCallback callback;

    WebShare(Activity activity, ShareDialog dialog, String shareContent, String shareTitle, String shareUrl, WebView webView, final String imageUrl) {
        super(activity, dialog, shareContent, shareTitle, null, shareUrl, webView);
        this.imageUrl = imageUrl;
        this.shareUrl = shareUrl;
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the base class's rapid-click window are dropped before dispatch.
        if (isRapidClick()) {
            return;
        }
        dispatchClick(v);
    }

    /**
     * Returns true when the view id was handled and false for any other id, so an overriding class
     * can tell whether to handle it itself.
     */
    protected boolean dispatchClick(View v) {
        switch (v.getId()) {
            // Both the close button and the dimmed background only dismiss the dialog.
            case R.id.share_close:
            case R.id.ll_share_bg:
                closeDialog();
                return true;
            case R.id.share_more:
            	// The "more" entry sends plain text through the system chooser by way of
            	// applyTheme.
            	applyTheme();
                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
                return true;
            case R.id.share_copy_link:
            	copyLink();
                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
                return true;
            case R.id.share_wechat:
                // Each platform button maps to exactly one SHARE_MEDIA constant passed to
                // shareToPlatform.
                shareToPlatform(SHARE_MEDIA.WEIXIN);

                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
                return true;
            case R.id.share_wechat_circle:
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);

                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
                return true;
            case R.id.share_qq:
                shareToPlatform(SHARE_MEDIA.QQ);

                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
                return true;
            case R.id.share_qq_zone:
                shareToPlatform(SHARE_MEDIA.QZONE);

                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
                return true;
            case R.id.share_sina:
                shareToPlatform(SHARE_MEDIA.SINA);

                StatsReporter.report(new String[]{});
                StatsReporter.report(new String[]{});
                return true;
            default:
                return false;
        }
    }

    public void setCallback2(ShareCallback callback) {
        this.callback = callback;
    }

    protected void applyTheme() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, Browser.getApplication()
                .getString(R.string.share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent + shareUrl);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser starts only while the activity is alive. Either way the dialog is dismissed
        // and the callback then receives true.
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            activityRef.get().startActivity(
                    Intent.createChooser(shareIntent, Browser.getApplication()
                            .getString(R.string.share)));
        }
        dismissDialog();
        if (callback != null) {
            callback.onShareEnabled(true);
        }
    }

    protected void copyLink() {
        ClipboardUtils.copyText((Context) Browser.getApplication(), shareUrl);
        // Besides the clipboard, the URL is stored in preferences under the fixed key
        // CLIPBOARD_URL_INTERNAL.
        PreferenceUtils.putString(Browser.getApplication(), "CLIPBOARD_URL_INTERNAL", shareUrl);
        dismissDialog();
        showCopySuccessToast();
        if(callback != null){
        	callback.onShareEnabled(true);
        }
    }

    protected void closeDialog() {
        if(dialog != null){
        	dialog.dismiss();
        }
    }

    /**
     * Only a FragmentActivity gets a permission request. For any other activity, or a cleared
     * reference, a platform click does nothing.
     */
    private void shareToPlatform(final SHARE_MEDIA media) {
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // 需要权限时，需要等权限请求返回、并继续执行后续流程
        if (activity instanceof FragmentActivity) {
            BrowserPermissions.requestShareStorage((FragmentActivity) activity, new BrowserPermissions.PermissionCallback() {
                @Override
                public void onPermissionSuccess() {
                    shareImageToPlatform(media);
                }

                @Override
                public void onPermissionFail() {
                    // A refused permission is only logged, and the dialog stays open.
                    LogUtils.debug("logShare","");
                }
            });
        }
    }

    private void shareImageToPlatform(final SHARE_MEDIA media) {
        // A missing target app reports false to the callback and leaves the dialog open.
        if (!AppUtils.isShareAppInstalled(media)) {
            if (callback != null) {
                callback.onShareEnabled(false);
            }
            return;
        }
        dismissDialog();

        // Thumbnail choice in order: the default URL gets the default icon; a live bitmap is used
        // as is; a live activity with an imageUrl loads it off the main thread, and without one
        // falls back to prepareShareImage; otherwise the default icon is used.
        if (TextUtils.equals(shareUrl, "http://app.share.example/")) {
            shareImage = new UMImage(Browser.getApplication(), makeThumbnail(defaultIcon));
            shareWebToPlatform(media);
        } else if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareImage = new UMImage(Browser.getApplication(), shareBitmap);
            shareWebToPlatform(media);
        } else if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            if (!TextUtils.isEmpty(imageUrl)) {
                // Loading runs on a worker thread that writes shareBitmap and shareImage. The UI
                // thread reads them afterwards through runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            shareBitmap = ImageLoader.getInstance(Browser.getApplication()).loadBitmap(imageUrl);
                            if (shareBitmap == null) {
                                shareImage = new UMImage(Browser.getApplication(), makeThumbnail(defaultIcon));
                            } else {
                                shareImage = new UMImage(Browser.getApplication(), shareBitmap);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a loading exception the base class's prepareShareImage supplies
                            // the thumbnail instead.
                            prepareShareImage();
                        }
                        // The activity may have finished during the load. The share is then
                        // dropped without any callback.
                        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                            return;
                        }
                        activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareWebToPlatform(media);
                            }
                        });
                    }
                }.start();
            } else {
                prepareShareImage();
                shareWebToPlatform(media);
            }
        } else {
            shareImage = new UMImage(Browser.getApplication(), makeThumbnail(defaultIcon));
            shareWebToPlatform(media);
        }
    }


    private void shareWebToPlatform(final SHARE_MEDIA media) {
        // Without a live activity or with an empty URL, nothing is shared and the callback is
        // never called.
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing() && !TextUtils.isEmpty(shareUrl)) {
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(shareTitle);
            web.setDescription(shareContent);
            // For Sina any thumbnail chosen earlier is replaced by a remote logo image, and the
            // daohang flavor uses a different logo.
            if (SHARE_MEDIA.SINA == media) {
                if (BrowserFlavor.isDaohangFlavor()) {
                    shareImage = new UMImage(Browser.getApplication(), "http://app.share.example/images/share_logo_daohang.png");
                } else {
                    shareImage = new UMImage(Browser.getApplication(), "http://app.share.example/images/small_logo.png");
                }
            }
            web.setThumb(shareImage);
            ShareAction shareAction = new ShareAction(activityRef.get())
                    .setPlatform(media)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            if (callback != null) {
                                callback.onShareFinished(share_media);
                            }
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            onShareSuccess(share_media);
                            // Recycled only after success, so a failed or cancelled share keeps
                            // the bitmap for a retry.
                            recycleBitmap();
                            if (callback != null) {
                                callback.onShareEnabled(true);
                            }
                            // The second report is sent only for platforms with a non-empty
                            // suffix, which excludes QQ.
                            String suffix = platformSuffix(share_media);
                            StatsReporter.report(new String[]{});
                            if (!TextUtils.isEmpty(suffix)) {
                                StatsReporter.report(new String[]{});
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            onShareFailure(share_media);
                            if (callback != null) {
                                callback.onShareEnabled(false);
                            }
                            String suffix = platformSuffix(share_media);
                            StatsReporter.report(new String[]{});
                            if (!TextUtils.isEmpty(suffix)) {
                                StatsReporter.report(new String[]{});
                            }
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            if (callback != null) {
                                callback.onShareEnabled(false);
                            }
                        }
                    });
            // The Moments title is swapped only when it equals the app name. This still takes
            // effect after the callback is set, because web is attached only at withMedia below.
            if (SHARE_MEDIA.WEIXIN_CIRCLE == media) {
                if (TextUtils.equals(shareTitle, Browser.getApplication().getString(R.string.app_name))) {
                    web.setTitle(Browser.getApplication().getString(R.string.share_weixin_circle_title));
                }
            }
            shareAction.withMedia(web);
            shareAction.share();
        }
    }

    /**
     * Maps a platform to a stats suffix; for example, WEIXIN_CIRCLE gives "_moments". QQ, null and
     * unlisted platforms all give "".
     */
    public static String platformSuffix(SHARE_MEDIA platform) {
        if (platform == null) {
            return "";
        } else if (SHARE_MEDIA.WEIXIN == platform) {
            return "_wechat";
        } else if (SHARE_MEDIA.WEIXIN_CIRCLE == platform) {
            return "_moments";
        } else if (SHARE_MEDIA.QQ == platform) {
            return "";
        } else if (SHARE_MEDIA.QZONE == platform) {
            return "_qzone";
        } else if (SHARE_MEDIA.SINA == platform) {
            return "_sina";
        }
        return "";
    }


    /**
     * callback is protected and has no setter here; build passes it on only when it is non-null.
     */
    public static class Builder {
        protected Activity activity;
        protected ShareDialog dialog;
        protected String text;
        protected String title;
        /**
         * Default URL. shareImageToPlatform treats this exact value as having no page-specific
         * thumbnail.
         */
        protected String url = "http://app.share.example/";
        protected WebView webView;
        protected String imageUrl;
        protected ShareCallback callback;

        public Builder() {
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setDialog(ShareDialog dialog) {
            this.dialog = dialog;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Passing null or "" replaces the default, and shareWebToPlatform then shares nothing.
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public WebShare build() {
            // The argument order matters: text becomes the share content and title the share
            // title.
            WebShare webShare = new WebShare(activity, dialog, text, title, url, webView, imageUrl);
            if (callback != null) {
                webShare.setCallback2(callback);
            }
            return webShare;
        }
    }
}
