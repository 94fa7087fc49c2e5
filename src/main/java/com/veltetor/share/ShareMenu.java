/*
 * Concrete share menu created through its Builder. It passes no WebView to BaseShare and keeps a
 * file path for the system share entry. onClick first drops taps that come within a second of the
 * last accepted one, then dispatches on the view id that BaseShare.ShareItemHolder assigned. Close
 * and background taps dismiss, social platforms go through shareToPlatform, copy-link puts
 * shareUrl on the clipboard and in a preference, and the more entry hands the file to ShareHelper.
 */
package com.veltetor.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.ClipboardUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class ShareMenu extends BaseShare {

    private final String filePath;

    private ShareMenu(Activity activity, ShareDialog dialog, String filePath, String title,
                      String content, Bitmap bitmap, String url) {
        super(activity, dialog, title, content, bitmap, url, null);
        this.filePath = filePath;
    }

    @Override
    public void onClick(View v) {
        // The throttle applies to every target, close included, so a second tap within a second of
        // an accepted one is ignored.
        if (isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_share_bg:
            case R.id.share_close:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            // Taps on the panel itself do nothing, so they do not fall through to the background
            // case that dismisses the dialog.
            case R.id.ll_share_view:
                return;
            case R.id.share_wechat:
                shareToPlatform(SHARE_MEDIA.WEIXIN);
                StatsReporter.onEvent(new String[]{});
                StatsReporter.onEvent(new String[]{});
                break;
            case R.id.share_wechat_circle:
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                StatsReporter.onEvent(new String[]{});
                StatsReporter.onEvent(new String[]{});
                break;
            case R.id.share_qq:
                shareToPlatform(SHARE_MEDIA.QQ);
                StatsReporter.onEvent(new String[]{});
                StatsReporter.onEvent(new String[]{});
                break;
            case R.id.share_qq_zone:
                shareToPlatform(SHARE_MEDIA.QZONE);
                StatsReporter.onEvent(new String[]{});
                StatsReporter.onEvent(new String[]{});
                break;
            case R.id.share_sina:
                shareToPlatform(SHARE_MEDIA.SINA);
                StatsReporter.onEvent(new String[]{});
                StatsReporter.onEvent(new String[]{});
                break;
            case R.id.share_copy_link:
                StatsReporter.onEvent(new String[]{});
                StatsReporter.onEvent(new String[]{});
                // Besides going to the clipboard, the copied link is also recorded under a
                // preference key before the toast is shown and the dialog closes.
                ClipboardUtils.copyText((Context) Browser.getApplication(), (CharSequence) shareUrl);
                PreferenceUtils.putString(Browser.getApplication(), "CLIPBOARD_URL_INTERNAL", shareUrl);
                showCopySuccessToast();

                dismissDialog();
                break;
            case R.id.share_more:
                StatsReporter.onEvent(new String[]{});
                StatsReporter.onEvent(new String[]{});
                ShareHelper.shareFile(new File(filePath));
                dismissDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Returns silently, leaving the dialog open, if the activity has been collected or the target
     * app is not installed. Otherwise it dismisses the dialog and then shares through the Umeng
     * ShareAction.
     */
    private void shareToPlatform(SHARE_MEDIA shareMedia) {
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (!AppUtils.isShareAppInstalled(shareMedia)){
            return;
        }

        dismissDialog();
        // A usable shareBitmap serves as both the image and its thumbnail. When it is null or
        // already recycled, a 144x144 thumbnail of defaultIcon is used for both instead.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            UMImage image = new UMImage(Browser.getApplication(), shareBitmap);
            image.setThumb(new UMImage(Browser.getApplication(), shareBitmap));

            new ShareAction(activity).setPlatform(shareMedia).withMedia(image).setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    onShareSuccess(share_media);
                    // After a successful share the bitmap is released. In the fallback branch
                    // below, shareBitmap is null or already recycled, so the same call does
                    // nothing.
                    recycleBitmap();
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    onShareFailure(share_media);
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                }
            }).share();
        } else {
            UMImage image = new UMImage(Browser.getApplication(), makeThumbnail(defaultIcon));
            image.setThumb(new UMImage(Browser.getApplication(), makeThumbnail(defaultIcon)));

            new ShareAction(activity).setPlatform(shareMedia).withMedia(image).setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    onShareSuccess(share_media);
                    recycleBitmap();
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    onShareFailure(share_media);

                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                }
            }).share();
        }
    }


    /**
     * Unset fields stay null and reach the constructor as null. A null url falls back to
     * BaseShare's default link, but the dialog must be set, because the base constructor calls
     * setOnShowListener on it. Only activity, title, content and build are public; the other
     * setters are package-private.
     */
    public static class Builder {
        private ShareDialog dialog;
        private String title;
        private String content;
        private Bitmap bitmap;
        private String url;
        private String filePath;
        private Activity activity;

        public Builder activity(Activity context) {
            this.activity = context;
            return this;
        }

        Builder dialog(ShareDialog dialog) {
            this.dialog = dialog;
            return this;
        }

        Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        Builder bitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * The result is typed as BaseShare, so callers outside this class only use the base type's
         * members.
         */
        public BaseShare build() {
            return new ShareMenu(activity, dialog, filePath, title, content, bitmap, url);
        }
    }

}
