/*
 * Shows a swipeable, zoomable gallery of the images whose addresses arrive in the launching
 * intent, opening at a chosen index. Tapping a picture hides or shows the title bar. onCreate
 * reads the extras, wires the buttons and hands the address list to an inner pager adapter, which
 * builds one photo view per page. The share button first saves the current image into the image
 * cache folder, then prepares a share task and a web view. The download button saves into the
 * public Pictures folder after a photo permission request. The pause, destroy and back handlers
 * tidy up what sharing created.
 */
package com.veltetor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.veltetor.base.BaseActivity;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.veltetor.share.ShareImageTask;
import com.veltetor.utils.PathUtils;
import com.veltetor.utils.StatusBarHelper;
import com.veltetor.webframe.WebUrlUtils;
import com.veltetor.widget.CustomToast;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewPagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backs the pager: getCount reads its size and each page and button reads an entry by index.
     * onCreate replaces a missing extra with an empty list, so it is non-null afterwards.
     */
    public ArrayList<String> urls;
    private ViewPager viewPager;
    /**
     * Stays null until a share press gets a saved path; onPause and onBackPressed check for null
     * before using it.
     */
    private ShareImageTask shareHelper;
    /**
     * Created only on a successful share; onDestroy destroys it and clears the field.
     */
    private WebView webView;
    /**
     * Taken from the "isShowDownload" extra, which defaults to false; false hides the download
     * button.
     */
    private boolean showDownload;
    private RelativeLayout titleBar;
    private boolean enabled = false;
    /**
     * Taken from the "from_news" extra; on each share press it chooses which of the two click
     * reports is sent.
     */
    private boolean fromNews = false;
    private int startPosition;

    // 点击图片时切换标题栏的显示
    PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            // Only VISIBLE and GONE swap with each other. An INVISIBLE bar is left untouched, so
            // tapping never makes it reappear.
            switch (titleBar.getVisibility()) {
                case View.VISIBLE:
                    titleBar.setVisibility(View.GONE);
                    break;
                case View.INVISIBLE:
                    break;
                case View.GONE:
                    titleBar.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewpager);
        setStatusBarDarkFont(false);
        StatusBarHelper.setStatusBarHeightById(getWindow().getDecorView(), R.id.immersion_bar_stub_black);
        updateStatusBarFontColor();
        Intent intent = getIntent();
        // A missing "position" extra opens the first page.
        startPosition = intent.getIntExtra("position", 0);
        showDownload = intent.getBooleanExtra("isShowDownload", false);
        urls = intent.getStringArrayListExtra("urls");
        fromNews = intent.getBooleanExtra("from_news",false);
        // Without this, getCount and the button handlers would dereference null. An empty list
        // gives a pager with no pages.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        if (!showDownload) {
            findViewById(R.id.downlaodbtn).setVisibility(View.GONE);
        }
        findViewById(R.id.backhomebtn).setOnClickListener(this);
        findViewById(R.id.sharebtn).setOnClickListener(this);
        findViewById(R.id.downlaodbtn).setOnClickListener(this);
        // Must be assigned before any page can be tapped, because photoTapListener reads this
        // field.
        titleBar = findViewById(R.id.toptitlebar);
        viewPager = findViewById(R.id.imgviewpage);
        // Built after urls is settled, because the adapter reads that list through the outer
        // instance rather than keeping a copy.
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Runs after setAdapter so the pager knows the page count; ViewPager clamps an
        // out-of-range index to the valid pages.
        viewPager.setCurrentItem(startPosition);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.backhomebtn) {
            finish();
        } else if (i == R.id.sharebtn) {
            int current = viewPager.getCurrentItem();
            String imgUrlString = urls.get(current);
            if (imgUrlString != null) {
                Log.d("PhotoViewPagerActivity", "imgUrlString:" + imgUrlString);
                if (!TextUtils.isEmpty(imgUrlString)) {
                    // saveImage returns the stored file path, or an empty value when saving fails;
                    // only a non-empty path leads to sharing.
                    String path = ImageLoader.getInstance(this).saveImage(imgUrlString, PathUtils.CachePaths.getImagePath());
                    if (TextUtils.isEmpty(path)) {
                        CustomToast.showShortText(this, "");
                    } else {
                        // Each successful press creates a new share task and a new web view and
                        // assigns them to the fields.
                        shareHelper = new ShareImageTask(this, imgUrlString);
                        webView = com.veltetor.webview_checkmode.WebViewFactory.create(Browser.getApplication());
                    }
                }
            } else {
                LogUtils.debug("PhotoViewPagerActivity", "");
            }

            // A click report is sent on every share press, whether or not the image was saved.
            if(fromNews) {
                StatsReporter.reportClick(new String[]{});
            } else {
                StatsReporter.reportClick(new String[]{});
            }
        } else if (i == R.id.downlaodbtn) {
            // Saves the image of the page currently shown.
            savePhoto(urls.get(viewPager.getCurrentItem()));
        }
    }

    // Saves the shown picture into the device's Pictures folder, once storage may be written.
    private void savePhoto(final String imgUrlString) {
        // The callback picks the outcome: a grant saves the image, a refusal only shows the
        // failure toast.
        BrowserPermissions.requestPhotos(this, new BrowserPermissions.PermissionCallback() {
            @Override
            public void onPermissionSuccess() {
                // Adds a trailing separator so saveImage receives a directory prefix such as
                // ".../Pictures/".
                String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        + File.separator;
                String path = ImageLoader.getInstance(PhotoViewPagerActivity.this).saveImage(imgUrlString, folder);
                // An empty returned path means the save failed, so the failure text is shown;
                // otherwise the saved text is shown.
                CustomToast.showShortResource(PhotoViewPagerActivity.this,
                        TextUtils.isEmpty(path) ? R.string.photo_save_failed : R.string.photo_saved);
            }

            @Override
            public void onPermissionFail() {
                CustomToast.showShortResource(PhotoViewPagerActivity.this, R.string.photo_save_failed);
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress display the share task has open when the activity leaves the
        // foreground.
        if (shareHelper != null) {
            shareHelper.dismissProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            // Clearing the field keeps a later null check from destroying the same view twice.
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // While the share dialog is showing, back only closes it; otherwise back finishes
        // normally.
        if (shareHelper != null && shareHelper.shareDialog != null && shareHelper.shareDialog.isShowing()) {
            shareHelper.shareDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK, so share flows started from this screen get
        // their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the outer urls list and photoTapListener directly; the context passed to the
     * constructor is not kept.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        public PhotoPagerAdapter(Context ctx) {

        }

        @Override
        public int getCount() {
            return urls.size();
        }

        public View createPhotoView(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnPhotoTapListener(photoTapListener);

            String url = urls.get(position);
            if (URLUtil.isValidUrl(url)) {
                //远程URL。有前缀
                ImageLoader.getInstance(PhotoViewPagerActivity.this).loadUrl(url, photoView);
            } else {
                if(WebUrlUtils.isUrl("http:"+url)){
                    ImageLoader.getInstance(PhotoViewPagerActivity.this).loadUrl("http:"+url, photoView);
                }else {
                    ImageLoader.getInstance(PhotoViewPagerActivity.this).loadFile(new File(url), photoView);
                }
            }


            // The same view is added to the container and returned, so isViewFromObject can match
            // a page by identity.
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes the page only when the container is a ViewGroup and the key object is a
            // View, as instantiateItem produces.
            if (container != null && container instanceof ViewGroup && object != null && object instanceof View) {
                ((ViewGroup) container).removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Uses the View-based overload and casts; the pager passes itself, a ViewGroup, as the
            // container.
            return createPhotoView((ViewGroup) container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so restored pages are rebuilt from urls.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
