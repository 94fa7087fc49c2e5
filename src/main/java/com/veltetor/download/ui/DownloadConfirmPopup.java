/*
 * Shows a full-screen popup anchored to the bottom of an Activity that asks the user to confirm a
 * download. It picks one of two layouts at construction: a confirm layout with file name and size,
 * or a replace layout offering an app's APK instead, chosen when the app info carries an apk URL.
 * One onClick switch on the view id starts downloads through DownloadHelpers, opens a rename
 * dialog or switches layouts. The flags dismissedByAction and suppressExposure decide whether
 * showing or dismissing sends stats, and stats are sent only when the download looks like an APK.
 * The rename dialog hides the popup and reopens it through showAtWindow when the dialog closes.
 */
package com.veltetor.download.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityHelper;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.IntParser;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.widget.MyEditText;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.qqstore.QQStoreApi;
import com.veltetor.qqstore.model.QQAppBodyBO;
import com.veltetor.webframe.WebUrlUtils;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class DownloadConfirmPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Cast to Activity in every download call and in showAtWindow, so it must be an Activity.
     */
    private Context context;

    /**
     * 窗口类型：0-普通下载，1-应用替换下载
     */
    private int mode = 0;

    // 应用信息（替换下载模式使用）
    private QQAppBodyBO.QQAppInfoBO appInfo;
    private String sourceUrl;
    private String fileName;
    private long fileSize;
    private String contentDisposition;
    private String mimeType;
    /**
     * Passed only to downloadWithOverwriteCheck when the user picks the original file.
     */
    private boolean showDialog;
    private String referrer;

    private View confirmLayout;
    private View replaceAppLayout;
    private TextView fileNameView;
    /**
     * Fixed at construction from isApkFile; every stats report below is gated on it.
     */
    private boolean reportEnabled;
    /**
     * Set just before dismissing after a download action, so the dismiss listener does not count
     * that dismissal as a cancel.
     */
    private boolean dismissedByAction;
    /**
     * Set while the rename dialog replaces the popup; it silences the dismiss report and the next
     * exposure report, and showAtWindow clears it.
     */
    private boolean suppressExposure;
    private boolean nightMode;


    /**
     * 构造下载确认弹窗
     *
     * @param context            上下文
     * @param appInfo            替换应用信息
     * @param sourceUrl          下载链接
     * @param contentLength      文件大小
     * @param contentDisposition Content-Disposition
     * @param mimeType           MIME类型
     * @param showDialog         传给下载流程的标志
     * @param referrer           Referer
     */
    public DownloadConfirmPopup(Context context, QQAppBodyBO.QQAppInfoBO appInfo, String sourceUrl, long contentLength, String contentDisposition, String mimeType, boolean showDialog, String referrer) {
        super(context);
        this.context = context;
        this.referrer = referrer;
        bindArguments(appInfo, sourceUrl, contentLength, contentDisposition, mimeType, showDialog);
        initViews();
    }

    private void bindArguments(QQAppBodyBO.QQAppInfoBO appInfo, String sourceUrl, long contentLength, String contentDisposition, String mimeType, boolean showDialog) {

        if (appInfo == null && !TextUtils.isEmpty(sourceUrl)) {
            mode = 0;
        }

        //处理应用替换下载
        if (appInfo != null && !TextUtils.isEmpty(appInfo.apkUrl) && !TextUtils.isEmpty(sourceUrl)) {
            // Replace mode needs a non-empty apk URL and a non-empty source URL; if either is
            // missing, mode keeps its default of 0.
            mode = 1;
        }

        this.appInfo = appInfo;
        //公用参数
        this.sourceUrl = sourceUrl;
        this.fileSize = contentLength;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.showDialog = showDialog;
        if (mode == 1 && appInfo != null) {
            // In replace mode the name comes from the APK's URL and app name; otherwise it is
            // guessed from the source URL, Content-Disposition and MIME type.
            this.fileName = DownloadHelpers.buildApkFileName(appInfo.apkUrl, appInfo.appName);
        } else {
            this.fileName = WebUrlUtils.guessFileName(sourceUrl, contentDisposition, mimeType);
        }
        // Must run after mode, sourceUrl and mimeType are assigned, because isApkFile reads all
        // three.
        this.reportEnabled = isApkFile();
    }

    //初始化界面
    private void initViews() {
        nightMode = PreferenceUtils.getBoolean(Browser.getApplication(), "reader_mode_night_53", false);
        // The night-mode preference selects between two layout files that must share the same view
        // ids.
        View root = LayoutInflater.from(context).inflate(nightMode ? R.layout.download_pop_layout_night : R.layout.download_pop_layout, null);
        setContentView(root);

        // Tapping the backdrop dismisses the popup, which lets the dismiss listener report a
        // cancel.
        root.findViewById(R.id.download_confirm_bg_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmLayout = root.findViewById(R.id.download_confirm_layout);
        replaceAppLayout = root.findViewById(R.id.download_replace_app_layout);
        // Giving the cards their own listener keeps taps inside them from reaching the backdrop's
        // dismiss listener; onClick has no case for these ids.
        confirmLayout.setOnClickListener(this);
        replaceAppLayout.setOnClickListener(this);

        if (mode == 1) {
            replaceAppLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
            // The replace layout is bound only in mode 1, while bindFileInfo always runs, so the
            // confirm layout is ready when the user switches to it.
            bindReplaceLayout(root);
        } else {
            //显示确认布局
            confirmLayout.setVisibility(View.VISIBLE);
            replaceAppLayout.setVisibility(View.GONE);
        }

        //绑定文件信息（确认布局内容）
        bindFileInfo(root);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Together with focusable and outside-touchable, the transparent background lets outside
        // touches and the back key close the window.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // A dismissal is reported only for APK downloads that the user left without acting
                // and that were not hidden for renaming.
                if (!reportEnabled || dismissedByAction || suppressExposure) {
                    return;
                }
                // The layout still visible at dismissal decides which event is reported.
                if (replaceAppLayout != null && replaceAppLayout.getVisibility() == View.VISIBLE) {
                    StatsReporter.report(new String[]{});
                } else if (confirmLayout != null && confirmLayout.getVisibility() == View.VISIBLE) {
                    StatsReporter.report(new String[]{});
                }
            }
        });
    }

    /**
     * 绑定文件信息（确认布局）
     */
    private void bindFileInfo(View root) {
        if (root == null) return;

        ImageView renameImg = (ImageView) root.findViewById(R.id.download_edit_file_name);
        fileNameView = (TextView) root.findViewById(R.id.download_file_name);
        TextView fileSizeText = (TextView) root.findViewById(R.id.download_file_size);
        TextView downloadButton = (TextView) root.findViewById(R.id.download_btn);

        // With an empty name the view keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(fileName)) {
            fileNameView.setText(fileName);
        }

        // A length of zero or below, such as -1 for an unknown Content-Length, shows the
        // unknown-size text.
        if (fileSize <= 0) {
            fileSizeText.setText(context.getString(R.string.download_file_size_unknown));
        } else {
            fileSizeText.setText(context.getString(R.string.download_file_size, Formatter.formatFileSize(context, fileSize)));
        }

        downloadButton.setOnClickListener(this);
        renameImg.setOnClickListener(this);
    }

    /**
     * 绑定应用替换布局
     */
    private void bindReplaceLayout(View root) {
        if (root == null) return;
        TextView originalFileName = (TextView) root.findViewById(R.id.download_original_file);
        ImageView appIcon = (ImageView) root.findViewById(R.id.download_apk_icon);
        TextView appName = (TextView) root.findViewById(R.id.download_apk_name);
        TextView appSize = (TextView) root.findViewById(R.id.download_apk_size);
        RelativeLayout downloadLayout = (RelativeLayout) root.findViewById(R.id.rl_replace_download);

        // Size comes from appInfo.fileSize parsed as a long; when that string is empty the size
        // stays 0 and is shown as zero bytes.
        if (appInfo != null && !TextUtils.isEmpty(appInfo.apkUrl)) {
            ImageLoader.with(context).load(appInfo.iconUrl, appIcon, R.drawable.dialog_icon_defaultlogo);
            if (!TextUtils.isEmpty(fileName)) {
                appName.setText(fileName);
            }
            long size = 0L;
            if (!TextUtils.isEmpty(appInfo.fileSize)) {
                size = IntParser.parseLong(appInfo.fileSize);
            }
            appSize.setText(Formatter.formatFileSize(context, size));
        } else {
            if (!TextUtils.isEmpty(fileName)) {
                appName.setText(fileName);
            }
            // Without a usable APK the replace layout falls back to the source file's name and
            // size.
            appSize.setText(Formatter.formatFileSize(context, fileSize));
        }

        downloadLayout.setOnClickListener(this);
        originalFileName.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int key = v.getId();
        switch (key) {
            case R.id.download_btn://下载
                // In replace mode this passes the dl_type extra built by buildDownloadExtra
                // instead of the referrer.
                if (mode == 1) {
                    // 应用替换下载
                    String extra = buildDownloadExtra();
                    DownloadHelpers.downloadFileWithChecks((Activity) context, sourceUrl, fileSize, contentDisposition, mimeType, fileName, extra);
                } else {
                    // 普通下载
                    if (!TextUtils.isEmpty(sourceUrl)) {
                        DownloadHelpers.downloadFileWithChecks((Activity) context, sourceUrl, fileSize, contentDisposition, mimeType, fileName, referrer);
                    }
                }

                if (isShowing()) {
                    // The flag is set before dismiss so the dismiss listener returns without
                    // reporting.
                    dismissedByAction = true;
                    dismiss();
                }

                if (reportEnabled) {
                    StatsReporter.report(new String[]{});
                }
                break;
            case R.id.download_edit_file_name://修改文件名
                if (reportEnabled) {
                    StatsReporter.report(new String[]{});
                }
                showRenameDialog(fileName);
                // Set after showing the dialog but before dismiss, so this dismissal and the
                // re-show that follows the dialog both skip their reports.
                suppressExposure = true;
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.download_original_file: {
                // 切换到确认布局
                if (confirmLayout != null) {
                    confirmLayout.setVisibility(View.VISIBLE);
                }
                if (replaceAppLayout != null) {
                    replaceAppLayout.setVisibility(View.GONE);
                }
                // 更新文件名
                fileName = WebUrlUtils.guessFileName(sourceUrl, contentDisposition, mimeType);
                if (fileName != null) {
                    fileNameView.setText(fileName);
                }
                // 上报原始文件点击
                if (reportEnabled) {
                    StatsReporter.report(new String[]{});
                }
                // When this returns false the popup is dismissed; when it returns true the popup
                // stays open, now showing the confirm layout, and a second event is reported.
                boolean started = DownloadHelpers.downloadWithOverwriteCheck((Activity) context, sourceUrl, fileSize, contentDisposition, mimeType, fileName, showDialog);
                if (!started) {
                    dismissedByAction = true;
                    dismiss();
                } else {
                    if (reportEnabled) {
                        StatsReporter.report(new String[]{});
                    }
                }
                break;
            }
            case R.id.rl_replace_download: {
                // 应用替换下载，上报点击
                if (appInfo != null && !TextUtils.isEmpty(appInfo.apkUrl)) {
                    // Cleared before serializing, so the JSON extra records that the replacement,
                    // not the original file, was chosen.
                    appInfo.isOriginFile = false;
                    // The click report is sent asynchronously; only a successful response is
                    // logged, and the download below does not wait for it.
                    QQStoreApi.reportClick(appInfo, "replaceAppByUrl", new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtils.d("QQREPORT", "reportClick " + response.body());
                        }
                    });
                    String extraJSON = JSONObject.toJSONString(appInfo);
                    DownloadHelpers.downloadApkWithName((Activity) context, appInfo, extraJSON);
                    if (reportEnabled) {
                        StatsReporter.report(new String[]{});
                    }
                } else {
                    // appInfo 不可用时，走普通下载流程
                    if (!TextUtils.isEmpty(sourceUrl)) {
                        // The fallback passes a null extra, so no referrer or dl_type goes with
                        // it.
                        DownloadHelpers.downloadFileWithChecks((Activity) context, sourceUrl, fileSize, contentDisposition, mimeType, fileName, null);
                    }
                }
                if (isShowing()) {
                    dismissedByAction = true;
                    dismiss();
                }
                break;
            }
        }
    }

    public void showAtWindow() {
        // The Activity must not be finishing, and its decor view must have a window token, before
        // a popup can be attached.
        if (context != null && !((Activity) context).isFinishing()
                && ((Activity) context).getWindow() != null) {
            final View decorView = ((Activity) context).getWindow().getDecorView();
            if (decorView != null && decorView.getWindowToken() != null) {
                // The same checks are repeated inside the posted Runnable because the Activity can
                // finish or the window detach before it runs.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null && !((Activity) context).isFinishing()
                                && ((Activity) context).getWindow() != null
                                && decorView.getWindowToken() != null) {
                            showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
                            // An exposure is reported only on a first show; re-shows after
                            // renaming are skipped.
                            if (reportEnabled && !suppressExposure) {
                                if (mode == 1) {
                                    QQStoreApi.reportExposure(appInfo, "replaceAppByUrl", new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            LogUtils.d("QQREPORT", "reportExposure " + response.body());
                                        }
                                    });
                                    StatsReporter.report(new String[]{});

                                } else {
                                    StatsReporter.report(new String[]{});
                                }
                            }
                            // Cleared after every show so later dismissals and shows report
                            // normally.
                            suppressExposure = false;
                        }
                    }
                });
            }
        }
    }

    public void showRenameDialog(String fileName) {
        if (context == null) {
            return;
        }
        final CustomDialog renameDialog = new CustomDialog(context, R.layout.dialog_changefilename);
        // The dialog is shown before its views are looked up, so its layout is already inflated.
        renameDialog.show();
        final MyEditText renameEdt = (MyEditText) renameDialog.findViewById(R.id.dialog_down_filename_edv);
        renameEdt.setNightMode(nightMode);
        if (fileName != null) {
            renameEdt.setText(fileName);
        }
        renameEdt.setCursorVisible(true);
        String text = renameEdt.getText().toString();
        renameEdt.setText(text);
        int selectEdnIndex = text.length();
        // Only the part before the first ".apk" is selected, so typing replaces the base name and
        // keeps the extension; for "game.apk" the selection is 0 to 4, covering "game".
        if (text.contains(".apk")) {
            selectEdnIndex = text.indexOf(".apk");
        }
        Selection.setSelection(renameEdt.getText(), 0, selectEdnIndex);
        // The keyboard is requested 200 ms after the dialog is shown rather than at once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (renameEdt != null) {
                    InputMethodManager inputManager = (InputMethodManager) renameEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.showSoftInput(renameEdt, 0);
                    }
                }
            }
        }, 200L);

        renameDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
                ActivityHelper.hideSoftInput((Activity) context);
            }
        });

        renameDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.hideSoftInput((Activity) context);
                // A name that is empty after trimming, such as "   ", shows a toast and leaves the
                // dialog open.
                if (renameEdt != null && renameEdt.getText().toString().trim().length() > 0) {
                    // Writing the outer field means later download clicks use the new name.
                    DownloadConfirmPopup.this.fileName = renameEdt.getText().toString().trim();
                    if (fileNameView != null) {
                        fileNameView.setText(DownloadConfirmPopup.this.fileName);
                    }
                    renameDialog.dismiss();
                } else {
                    CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.tips_input_correct_file_name), 0).show();
                }
            }
        });

        // Every close of the dialog, by confirm or cancel, shows the popup again if it is hidden.
        renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isShowing()) {
                    showAtWindow();
                }
            }
        });
    }

    /**
     * 判断是否是APK文件
     */
    private boolean isApkFile() {
        // Replace mode always counts as APK; otherwise the URL suffix or the MIME type decides.
        if (mode == 1) {
            return true;
        }
        // The suffix check is case-sensitive and fails on a URL with a query, such as "x.apk?v=2",
        // which then depends on the MIME checks.
        if (!TextUtils.isEmpty(sourceUrl) && sourceUrl.endsWith(".apk")) {
            return true;
        }
        return "application/vnd.android.package-archive".equals(mimeType)
                || "application/vnd.android.package".equals(mimeType);
    }

    /**
     * 构建下载参数（应用替换下载使用）
     */
    private String buildDownloadExtra() {
        JSONObject extraObject = new JSONObject();
        extraObject.put("dl_type", 1);
        // Produces the string download:{"dl_type":1}.
        return "download:" + extraObject.toJSONString();
    }

}
