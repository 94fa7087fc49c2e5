/*
 * Base class for the bottom share dialog. The constructor stores the share data, registers itself
 * as the dialog's show listener, picks a default icon by build flavor, reads the night-mode
 * preference, and then calls the onInitExtra hook followed by initView. initView inflates the
 * layout from getLayoutId and fills a four-column grid from three parallel lists of ids, titles
 * and icons. Every item, the close button, the background and the panel all report clicks to this
 * object, so a subclass's onClick tells them apart by view id. Shared helpers cover thumbnails,
 * double-tap filtering, result toasts and bitmap recycling.
 */
package com.veltetor.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.widget.CustomToast;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseShare implements DialogInterface.OnShowListener, View.OnClickListener {

    private View shareView;
    private ImageView closeButton;
    private View backgroundView;
    private View dialogRootView;
    protected final WebView webView;
    final Bitmap defaultIcon;
    UMImage shareImage;
    protected final boolean nightMode;
    /**
     * shareIdList, shareTitleList and shareIconList are parallel lists. ShareItemHolder.bind reads
     * all three at the same position, so they must stay equal in length and order. That is why the
     * flavor check that drops the sina entry appears identically in each list.
     */
    protected List<Integer> shareIdList = new ArrayList<Integer>() {
        {
            add(R.id.share_wechat);
            add(R.id.share_wechat_circle);
            add(R.id.share_qq);
            add(R.id.share_qq_zone);
            if(!BrowserFlavor.isJsBrowser()) {
            add(R.id.share_sina);
            }
            add(R.id.share_copy_link);
            add(R.id.share_more);
        }
    };
    protected List<Integer> shareTitleList = new ArrayList<Integer>() {
        {
            add(R.string.umeng_share_wechat);
            add(R.string.umeng_share_wechat_circle);
            add(R.string.umeng_share_qq);
            add(R.string.umeng_share_qq_zone);
            if(!BrowserFlavor.isJsBrowser()) {
            add(R.string.umeng_share_sina);
            }
            add(R.string.umeng_share_copy_link);
            add(R.string.umeng_share_system);
        }
    };
    protected List<Integer> shareIconList = new ArrayList<Integer>() {
        {
            add(R.drawable.share_weixin_selector);
            add(R.drawable.share_pyq_selector);
            add(R.drawable.share_qq_selector);
            add(R.drawable.share_qqkj_selector);
            if(!BrowserFlavor.isJsBrowser()) {
                add(R.drawable.share_xlwb_selector);
            }
            add(R.drawable.share_fzlj_selector);
            add(R.drawable.share_more_selector);
        }
    };

    private RecyclerView shareGrid;
    /**
     * Field initializers run before the constructor body, so this default and the one for
     * shareTitle are overwritten in the constructor. An empty url resets shareUrl to the same
     * default.
     */
    protected String shareUrl = "http://app.share.example/";
    protected String shareTitle = Browser.getApplication().getString(R.string.share_from_2345browser);
    protected String shareContent;
    protected Bitmap shareBitmap;
    private long lastClickTime;
    final ShareDialog dialog;

    final WeakReference<Activity> activityRef;
    LayoutInflater inflater;

    BaseShare(Activity activity, ShareDialog dialog, String title, String content, Bitmap bitmap, String url, WebView webView) {
        activityRef = new WeakReference<Activity>(activity);
        this.dialog = dialog;
        shareTitle = title;
        shareContent = content;
        shareBitmap = bitmap;
        // Registering here means the dialog reports its show event to onShow, which does nothing
        // in this class.
        this.dialog.setOnShowListener(this);
        if (TextUtils.isEmpty(url)) {
            shareUrl = "http://app.share.example/";
        }else {
            shareUrl = url;
        }
        this.webView = webView;
        if (BrowserFlavor.isDaohangFlavor()) {
            defaultIcon = BitmapFactory.decodeResource(Browser.getApplication().getResources(), R.drawable.ic_launcher);
        } else {
            defaultIcon = BitmapFactory.decodeResource(Browser.getApplication().getResources(), R.drawable.share_icon_show);
        }

        // The night flag is read once, before initView. Both applyTheme and every item bind depend
        // on it, so a change to the preference only takes effect in a newly built share object.
        nightMode = PreferenceManager.getDefaultSharedPreferences(Browser.getApplication()).getBoolean("reader_mode_night_53",false);

        // Both calls run inside the superclass constructor, before any subclass constructor body.
        // Overrides of onInitExtra, getLayoutId or initView therefore see subclass fields that are
        // still unassigned; ShareMenu.filePath, for example, is still null at this point.
        onInitExtra();
        initView();
    }

    void showCopySuccessToast(){
        CustomToast.showShortResource(Browser.getApplication(), R.string.share_copy_success);
    }

    /**
     * Only the moments, QZone and Sina platforms produce success or failure toasts. The other
     * platforms finish silently.
     */
    private boolean isToastMedia(SHARE_MEDIA media){
        return SHARE_MEDIA.WEIXIN_CIRCLE == media || SHARE_MEDIA.QZONE == media || SHARE_MEDIA.SINA == media;
    }

    void onShareSuccess(SHARE_MEDIA media){
        if(isToastMedia(media)){
            CustomToast.showShortResource(Browser.getApplication(), R.string.share_share_success);
        }
    }

    void onShareFailure(SHARE_MEDIA media) {
        if(isToastMedia(media)){
            CustomToast.showShortResource(Browser.getApplication(), R.string.share_share_fail);
        }
    }

    void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Destroying the cache first forces getDrawingCache to capture the WebView afresh instead of
     * reusing an older capture. Any exception, including a null webView, falls back to a thumbnail
     * of defaultIcon.
     */
    void prepareShareImage(){
            try {
                webView.destroyDrawingCache();
                shareBitmap = webView.getDrawingCache();
                shareImage = new UMImage(Browser.getApplication(), shareBitmap);
                shareImage.compressStyle = UMImage.CompressStyle.SCALE;
            } catch ( Exception e ) {
                shareImage = new UMImage(Browser.getApplication(), makeThumbnail(defaultIcon));
            }
        }

    View getDialogRootView(){
        return dialogRootView;
    }

    /**
     * Returns a 144x144 ARGB_8888 bitmap filled with color B010, with the source drawn unscaled at
     * the top-left corner. A 200x200 source is cropped to its upper-left 144x144, while a 100x100
     * source leaves a 44-pixel band of background on the right and the bottom.
     */
    Bitmap makeThumbnail(Bitmap bitmap) {
        int THUMB_SIZE = 144;
        Bitmap thumb = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        int color = Browser.getApplication().getResources().getColor(R.color.B010);
        canvas.drawColor(color);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        return thumb;
    }

    /**
     * The first click is always accepted, because lastClickTime starts at 0. The time is recorded
     * only on accepted clicks, so the one-second window counts from the last accepted click. For
     * example, with clicks at 0 ms, 400 ms and 1000 ms, the 400 ms click is rejected and the 1000
     * ms click passes, since a delta of exactly 1000 is not below 1000. A delta of zero or less is
     * also accepted.
     */
    boolean isRapidClick(){
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastClickTime;
        if (0 < deltaTime && deltaTime < 1000) { // 连续两次点击时间为1秒
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    /**
     * Frees the pixel memory and clears the field, so later null-or-recycled checks skip the
     * bitmap. Calling it when the bitmap is already null or recycled does nothing.
     */
    void recycleBitmap() {
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }

    protected void initView() {
        inflater = LayoutInflater.from(Browser.getApplication());
        // The layout is inflated with no parent, so the dialog that later hosts dialogRootView
        // supplies its layout parameters.
        dialogRootView = inflater.inflate(getLayoutId(), null);
        shareView = dialogRootView.findViewById(R.id.ll_share_view);
        shareGrid = (RecyclerView) dialogRootView.findViewById(R.id.share_grid_layout);
        GridLayoutManager layoutManager = new GridLayoutManager(Browser.getApplication(), 4);
        shareGrid.setLayoutManager(layoutManager);
        shareGrid.setAdapter(new ShareItemAdapter());
        shareGrid.setNestedScrollingEnabled(false);

        closeButton = (ImageView) dialogRootView.findViewById(R.id.share_close);
        backgroundView = dialogRootView.findViewById(R.id.ll_share_bg);

        // The close button, the background and the panel all share this object as their listener,
        // and the subclass's onClick tells them apart by view id.
        closeButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        shareView.setOnClickListener(this);

        applyTheme();
    }

    /**
     * Night mode swaps the panel background, marks the close button as selected and dims it to
     * half opacity. Day mode restores the unselected state at full opacity.
     */
    private void applyTheme() {
        if(nightMode) {
            shareView.setBackgroundResource(R.drawable.share_bg_night);
            closeButton.setSelected(true);
            closeButton.setAlpha(0.5f);
        } else {
            shareView.setBackgroundResource(R.drawable.menu_bg);
            closeButton.setSelected(false);
            closeButton.setAlpha(1.0f);
        }
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.share_layout;
    }

    class ShareItemAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ShareItemHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // The item count comes from the id list alone, and bind indexes the title and icon
            // lists at the same positions.
            return shareIdList.size();
        }

        public ShareItemHolder createHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.share_item_view, parent, false);
            return new ShareItemHolder(v);
        }

        public void bindHolder(ShareItemHolder holder, int position) {
            holder.bind(position);
        }
    }

    protected void onInitExtra() {
    }


    /**
     * The item layout's root view must be a TextView, because it is cast directly. Its click
     * listener is the enclosing BaseShare.
     */
    class ShareItemHolder extends RecyclerView.ViewHolder {
        TextView itemText;

        public ShareItemHolder(View itemView) {
            super(itemView);
            itemText = (TextView) itemView;
            itemText.setOnClickListener(BaseShare.this);
        }

        public void bind(int position) {
            // The platform id is written onto the item view itself, which is how a click on an
            // item reaches the matching case in the subclass's onClick.
            itemText.setId(shareIdList.get(position));
            itemText.setText(shareTitleList.get(position));

            // The icon is placed above the label at its intrinsic size.
            itemText.setCompoundDrawablesWithIntrinsicBounds(null, ResourceUtils.getDrawable(Browser.getApplication(), shareIconList.get(position)), null, null);

            // Text color and selected state follow nightMode, mirroring what applyTheme does for
            // the close button.
            if (nightMode) {
                int color = Browser.getApplication().getResources().getColor(R.color.share_dialog_text);
                itemText.setTextColor(color);
                itemText.setSelected(true);
            } else {
                int color = Browser.getApplication().getResources().getColor(R.color.C010);
                itemText.setTextColor(color);
                itemText.setSelected(false);
            }
        }
    }

}
