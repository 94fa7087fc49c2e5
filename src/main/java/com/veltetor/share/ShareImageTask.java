/*
 * Prepares an image for sharing and then opens a share panel for it. For a FragmentActivity the
 * constructor first requests storage permission; on success, or at once for other activities, it
 * shows a progress dialog and executes itself. The background step turns the argument into a local
 * file path, either the file itself or a cached copy of a URL. The UI step decodes that file into
 * a Bitmap and builds a ShareMenu share shown in ShareDialog, or, in OEM and unnamed flavors,
 * hands the file to the system chooser.
 */
package com.veltetor.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.FileUtils2;
import com.veltetor.compats.epermission.BrowserPermissions;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.utils.PathUtils;
import com.veltetor.webframe.WebUrlUtils;
import com.veltetor.widget.CustomToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ShareImageTask extends AsyncTask<String, Void, String> {
    /**
     * Held weakly so a pending task does not keep a finished activity alive. Every later use
     * re-checks get() for null.
     */
    private final WeakReference<Activity> activityRef;

    private ProgressDialog progressDialog;
    /**
     * Only assigned on the URL branch of resolveImagePath.
     */
    private String imagePath;

    /**
     * Created lazily in showShareDialog when still null, and reused by later shares from this
     * task.
     */
    public ShareDialog shareDialog;

    public ShareImageTask(final Activity activity, final String imagePath) {
        this.activityRef = new WeakReference<>(activity);

        // 需要权限时，需要等权限请求返回、触发后续流程
        if (activity instanceof FragmentActivity) {
            // When permission is refused nothing happens: no progress dialog is shown and the task
            // never executes.
            BrowserPermissions.requestShareStorage((FragmentActivity)activity, new BrowserPermissions.PermissionCallback() {
                @Override
                public void onPermissionSuccess() {
                    startShare(imagePath, activity);
                }

                @Override
                public void onPermissionFail() {
                }
            });
        } else {
            startShare(imagePath, activity);
        }
    }

    private void startShare(String imagePath, Activity activity) {
        // ProgressDialog.show already displays it, so the show call in onPreExecute finds it
        // showing.
        progressDialog = ProgressDialog.show(activity, "", "正在准备分享...");
        // An AsyncTask can execute only once, so every share needs a new ShareImageTask.
        execute(imagePath);
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Clearing the field makes a second call a no-op.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... argsPath) {
        return resolveImagePath(argsPath);
    }

    @Override
    protected void onPostExecute(String s) {
        onImageReady(s);
    }

    /**
     * Only the first argument is used. A local path must name an existing regular file, otherwise
     * "" is returned and onImageReady shows the failure toast. A URL is mapped to a file in the
     * image cache directory, and a null result ends in the same toast.
     */
    protected String resolveImagePath(String... argsPath) {
        String path = argsPath[0];
        //如果是本地图片文件,则直接使用
        if (!WebUrlUtils.isUrl(path)) {
            File f = new File(argsPath[0]);
            if (f.isFile() && f.exists()) {
                return argsPath[0];
            } else {
                return "";
            }
        } else {
            this.imagePath = FileUtils2.resolveCachedFile(PathUtils.CachePaths.getImagePath(), "" + argsPath[0]);
        }
        return imagePath;
    }

    protected void onImageReady(String filePath) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // The progress dialog is dismissed only while the owner activity is alive and not
            // finishing.
            android.app.Activity owner = activityRef == null ? null : activityRef.get();
            if (owner != null && !owner.isFinishing()) {
                progressDialog.dismiss();
            }
        }
        // A null or empty path counts as failure.
        if (!TextUtils.isEmpty(filePath)) {
            decodeAndShare(filePath);
        } else {
            CustomToast.showShortResource(Browser.getApplication(),R.string.share_image_fail);
        }
        super.onPostExecute(filePath);

    }

    private void decodeAndShare(String imagePath) {
        if (activityRef == null || activityRef.get() == null || TextUtils.isEmpty(imagePath)) {
            return;
        }
        // This runs from onPostExecute, so the bitmap is decoded on the main thread.
        Bitmap bitmap = decodeBitmap(imagePath);
        if (bitmap == null) {
            CustomToast.showShortResource(Browser.getApplication(),R.string.share_image_fail);
            return;
        }
        showShareDialog(imagePath, bitmap);
    }

    private void showShareDialog(String imagePath, Bitmap bitmap) {
        if (activityRef == null || activityRef.get() == null || TextUtils.isEmpty(imagePath) || bitmap == null) {
            return;
        }
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activityRef.get());
        }
        // The title and content are empty. The URL equals the constant that WebShare compares
        // against when it chooses the default icon as thumbnail.
        ShareMenu.Builder builder = new ShareMenu.Builder();
        BaseShare share = builder.activity(activityRef.get())
                .dialog(shareDialog)
                .filePath(imagePath)
                .title("")
                .content("")
                .bitmap(bitmap)
                .url("http://app.share.example/")
                .build();
        // This replaces the dialog's content object, but the view is attached only in the dialog's
        // onCreate.
        shareDialog.setShareContent(share);

        // If the dialog is already showing, nothing more happens after the content is swapped.
        if (!shareDialog.isShowing()) {
            // 调用系统分享
            if (BrowserFlavor.isOemBrowser() || BrowserFlavor.isUnnamedFlavor()) {
                ShareHelper.shareFile(new File(imagePath));
                return;
            }

            shareDialog.show();
        }
    }

    /**
     * Returns null on an empty path, on decode failure or on OutOfMemoryError. After an
     * OutOfMemoryError it asks for garbage collection.
     */
    private Bitmap decodeBitmap(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        FileInputStream ips = null;
        try {
            ips = new FileInputStream(imagePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(ips);
            return bitmap;
        } catch (OutOfMemoryError er) {
            er.printStackTrace();
            System.gc();
        } finally {
            // Closes the stream in finally on every path where it was opened.
            if (ips != null) {
                try {
                    ips.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
