/*
 * Wraps the EPermission library so that browser features can ask for runtime permissions with one
 * call and get a simple success-or-fail callback. Each public request method builds a
 * PermissionItem that holds the permissions and, when dialogs are wanted, the UI texts and images.
 * It then goes through requestPermissions, which first checks the grant state against the
 * Application and only opens the library's request flow when something is denied. Storage requests
 * can also attach the browser's own warning and setting dialog instances to the item's UI configs.
 * init must receive the Application once, and every string and resource lookup here also goes
 * through CompatBrowser.getApplication().
 */
package com.veltetor.compats.epermission;

import android.Manifest;
import android.app.Application;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.compats.CompatBrowser;
import com.mobile2345.epermission.EPermission;
import com.mobile2345.epermission.PermissionConstants;
import com.mobile2345.permissionsdk.bean.PermissionItem;
import com.mobile2345.permissionsdk.callback.PermissionCheckCallback;
import com.mobile2345.permissionsdk.callback.PermissionResultCallback;
import com.mobile2345.permissionsdk.ui.config.PermissionUiConfig;
import com.stockbrowser.compats.R;

import java.util.Arrays;
import java.util.List;

public class BrowserPermissions {

    /**
     * Read and write storage are always requested together. This array must stay above
     * defaultItems, because static fields initialize in textual order and buildStorageItem reads
     * it while defaultItems is being built.
     */
    public static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Used only by requestWithCallback, which asks for storage and phone state at once. The
     * storage item is built with no dialog and null texts, so no resources are loaded while the
     * class initializes.
     */
    private static PermissionItem[] defaultItems = {
            buildStorageItem(false, null), buildPhoneStateItem()};

    /**
     * The debug and log switches are set before EPermission.init receives the Application.
     */
    public static void init(Application app) {
        LogUtils.log("initBrowser", "init EPermission");
        EPermission.setDebug(false);
        EPermission.setLogEnable(false);
        EPermission.init(app);
    }

    /**
     * 申请定位权限
     *
     * @param isShowDialog     是否显示弹窗（询问弹窗/设置弹窗）
     * @param callback         申请结果
     */
    public static void requestLocation(@NonNull FragmentActivity fragmentActivity, boolean isShowDialog, final PermissionCallback callback) {
        // A dead activity ends the call here and the callback is never invoked, so callers can't
        // rely on always getting a result.
        if (!ActivityUtils.isAlive(fragmentActivity)) return;
        // The grant check uses the whole location group, but the item asks only for fine location.
        requestPermissions(fragmentActivity, callback, (PermissionConstants.Group.LOCATION), buildLocationItem(isShowDialog));
    }

    /**
     * Runs in two stages. The first stage requests storage and phone state together from
     * defaultItems. If everything is granted, requestPhoneState decides whether to check phone
     * state again on its own. Unlike the single-permission methods, this method does no activity
     * liveness check before calling the library.
     */
    public static void requestWithCallback(final FragmentActivity activity, final PermissionCallback callback, final boolean isRequestPhoneState) {
        EPermission.requestPermissions(activity, new PermissionResultCallback() {
            @Override
            public void onRequestPermissionResult(PermissionItem[] noGranted, PermissionItem[] forbid, boolean allGranted) {
                // Only a full grant moves on to the second stage. In the else branch allGranted is
                // false, so onPermissionFail is the call that runs there.
                if (allGranted) {
                    requestPhoneState(activity, callback, isRequestPhoneState);
                } else {
                    if (callback != null) {
                        if (allGranted) callback.onPermissionSuccess();
                        else callback.onPermissionFail();
                    }
                }
            }
        }, defaultItems);

    }

    /**
     * With the flag set, phone state goes through requestPermissions again. If it is already
     * granted, success is reported at once with no UI. If the activity has died in the meantime,
     * no callback is sent. With the flag clear, the earlier grant is reported as success straight
     * away.
     */
    private static void requestPhoneState(FragmentActivity activity, final PermissionCallback callback, boolean isRequestPhoneState) {
        if (isRequestPhoneState) {
            requestPermissions(activity, callback, new String[]{Manifest.permission.READ_PHONE_STATE}, buildPhoneStateItem());
        } else {
            if (callback != null) {
                callback.onPermissionSuccess();
            }
        }
    }

    /**
     * 申请相机权限
     *
     * @param callback         申请结果
     */
    public static void requestCamera(@NonNull FragmentActivity fragmentActivity, final PermissionCallback callback) {
        if (!ActivityUtils.isAlive(fragmentActivity)) return;
        requestPermissions(fragmentActivity, callback, (PermissionConstants.Group.CAMERA), buildCameraItem(true));
    }


    /**
     * 申请录音权限
     *
     * @param callback         申请结果
     */
    public static void requestAudio(@NonNull FragmentActivity fragmentActivity, final PermissionCallback callback) {
        if (!ActivityUtils.isAlive(fragmentActivity)) return;
        requestPermissions(fragmentActivity, callback, new String[]{Manifest.permission.RECORD_AUDIO}, buildAudioItem(true));
    }

    /**
     * Reports success at once, with no UI, when the check step finds every permission granted.
     * Otherwise the item goes to EPermission, and the result is a success only when `allGranted`
     * is true. Any permission left ungranted counts as failure. Returns silently, never
     * calling `callback`, if the activity is not alive.
     */
    public static void requestPermissions(@NonNull final FragmentActivity fragmentActivity, final PermissionCallback callback, String[] permissions, final PermissionItem item) {
        if (!ActivityUtils.isAlive(fragmentActivity)) return;
        // The check step uses the raw permission names, while the library request below uses the
        // item, so the two describe the same permissions for each caller in this class.
        requestPermissionsGranted(permissions, new PermissionGrantCallback() {
            @Override
            public void onAllGranted() {
                if (callback != null) {
                    callback.onPermissionSuccess();
                }
            }

            @Override
            public void onSomeDenied(List<String> deniedPermissions, List<String> grantedPermissions) {
                // Only reached when the check step reports at least one denied permission. The
                // denied and granted lists are not forwarded. The library works out again from the
                // item what to ask for.
                EPermission.requestPermission(fragmentActivity, new PermissionResultCallback() {
                    @Override
                    public void onRequestPermissionResult(PermissionItem[] granted, PermissionItem[] forbid, boolean allGranted) {
                        if (callback != null) {
                            if (!allGranted) {
                                callback.onPermissionFail();
                            } else {
                                callback.onPermissionSuccess();
                            }
                        }
                    }
                }, item);
            }
        });
    }

    /**
     * Links the config and the dialog both ways: the config holds the dialog, and the dialog gets
     * the config as its UI source. An item without a warningConfig comes back unchanged. Null in
     * gives null out, so the nested call in requestWithItem can be chained without its own null
     * checks.
     */
    private static PermissionItem attachWarningDialog(PermissionItem item) {
        if (item != null) {
            BrowserPmsWarningDialog browserPmsWarningDialog = new BrowserPmsWarningDialog();
            if (item.warningConfig != null) {
                item.warningConfig.dialog = browserPmsWarningDialog;
                browserPmsWarningDialog.setUiConfig(item.warningConfig);
            }
            return item;
        } else {
            return null;
        }

    }

    /**
     * Mirrors attachWarningDialog for the go-to-settings dialog. The item is changed in place and
     * returned, so both attach calls act on the same object.
     */
    private static PermissionItem attachSettingDialog(PermissionItem item) {
        if (item != null) {
            BrowserPmsSettingDialog browserPmsSettingDialog = new BrowserPmsSettingDialog();
            if (item.settingConfig != null) {
                item.settingConfig.dialog = browserPmsSettingDialog;
                browserPmsSettingDialog.setUiConfig(item.settingConfig);
            }
            return item;
        } else {
            return null;
        }
    }

    /**
     * 申请外存储权限（修改设置）
     *
     * @param callback         申请结果
     */
    public static void requestStorageConfig(@NonNull FragmentActivity fragmentActivity, final PermissionCallback callback) {
        // Four texts feed the storage item. In buildStorageItem, title and warningContent go to
        // the warning dialog. permissionTitle becomes the setting dialog content and
        // settingSubtitle its title.
        WarningTexts warningTexts = new WarningTexts();
        warningTexts.title = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.browser_pms_warning_title);
        warningTexts.warningContent = buildWarningText(R.string.browser_pms_warning_title, R.string.permission_save_strogeconfig_warningcontent);
        warningTexts.settingSubtitle = buildSettingSubtitle(R.string.browser_pms_warning_title, R.string.permission_save_strogeconfig_settingsubTitle);
        warningTexts.permissionTitle = buildSettingText(R.string.permission_stroge_permissiontitle);

        // Passing true attaches the browser's warning and setting dialogs before the request.
        requestWithItem(fragmentActivity, callback, true, buildStorageItem(true, warningTexts));
    }


    /**
     * 申请照片权限（保存照片）
     *
     * @param callback         申请结果
     */
    public static void requestPhotos(@NonNull FragmentActivity fragmentActivity, final PermissionCallback callback) {
        // Same pattern as requestStorageConfig. Only the content and subtitle strings differ,
        // while the shared title and storage permission title stay the same.
        WarningTexts warningTexts = new WarningTexts();
        warningTexts.title = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.browser_pms_warning_title);
        warningTexts.warningContent = buildWarningText(R.string.browser_pms_warning_title, R.string.permission_photos_warningcontent);
        warningTexts.settingSubtitle = buildSettingSubtitle(R.string.browser_pms_warning_title, R.string.permission_photos_settingsubTitle);
        warningTexts.permissionTitle = buildSettingText(R.string.permission_stroge_permissiontitle);
        requestWithItem(fragmentActivity, callback, true, buildStorageItem(true, warningTexts));
    }

    /**
     * 申请图片选择权限（表单上传）
     *
     * @param callback         申请结果
     */
    public static void requestImageSelect(@NonNull FragmentActivity fragmentActivity, final PermissionCallback callback) {
        // Same storage request with the browser dialogs attached. The form-upload strings are used
        // for content and subtitle.
        WarningTexts warningTexts = new WarningTexts();
        warningTexts.title = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.browser_pms_warning_title);
        warningTexts.warningContent = buildWarningText(R.string.browser_pms_warning_title, R.string.permission_imgselect_warningcontent);
        warningTexts.settingSubtitle = buildSettingSubtitle(R.string.browser_pms_warning_title, R.string.permission_imgselect_settingsubTitle);
        warningTexts.permissionTitle = buildSettingText(R.string.permission_stroge_permissiontitle);
        requestWithItem(fragmentActivity, callback, true, buildStorageItem(true, warningTexts));
    }

    /**
     * 申请外存储权限（分享）
     *
     * @param callback         申请结果
     */
    public static void requestShareStorage(@NonNull FragmentActivity fragmentActivity, final PermissionCallback callback) {
        // Same storage request with the browser dialogs attached. The share strings are used for
        // content and subtitle.
        WarningTexts warningTexts = new WarningTexts();
        warningTexts.title = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.browser_pms_warning_title);
        warningTexts.warningContent = buildWarningText(R.string.browser_pms_warning_title, R.string.permission_share_strogeconfig_warningcontent);
        warningTexts.settingSubtitle = buildSettingSubtitle(R.string.browser_pms_warning_title, R.string.permission_share_strogeconfig_settingsubTitle);
        warningTexts.permissionTitle = buildSettingText(R.string.permission_stroge_permissiontitle);
        requestWithItem(fragmentActivity, callback, true, buildStorageItem(true, warningTexts));
    }

    /**
     * 获取弹窗上的警告内容
     */
    public static String buildWarningText(int titleResId, int contentResId) {
        // A non-positive title id means there is no text, so an empty string is returned without
        // touching resources. A missing content id only blanks the second argument. For example,
        // with both ids valid, the common template gets the resolved title as its first format
        // argument and the content as its second.
        if (titleResId <= 0) return "";
        String content = "";
        if (contentResId > 0) {
            content = CompatBrowser.getApplication().getResources().getString(contentResId);
        }
        String title = CompatBrowser.getApplication().getResources().getString(titleResId);

        return CompatBrowser.getApplication().getResources().getString(R.string.permission_common_strogeconfig_warningcontent, title, content);
    }


    /**
     * 跳转设置界面的弹窗警告内容
     *
     * @param stringResId 功能对应的权限名
     * @return 弹窗警告内容
     */
    public static String buildSettingText(int stringResId) {
        // A non-positive id gives an empty string. Otherwise the app's name and the permission
        // title fill the first and second arguments of the go-to-settings template.
        if (stringResId <= 0) return "";
        String appName = AppInfo.getAppName(CompatBrowser.getApplication());
        String title = CompatBrowser.getApplication().getResources().getString(stringResId);
        return CompatBrowser.getApplication().getResources().getString(R.string.permission_common_go_settingcontent, appName, title);
    }


    /**
     * 获取弹窗条目副标题警告内容
     */
    public static String buildSettingSubtitle(int appPermissionTitleResId, int permissionTitleResId) {
        // Both ids must be positive, or an empty string is returned. When they are, three
        // arguments fill the subtitle template in this order: app name, feature title, permission
        // title.
        if (appPermissionTitleResId <= 0 || permissionTitleResId <= 0) return "";
        String appName = AppInfo.getAppName(CompatBrowser.getApplication());
        String appPermissionTitle = CompatBrowser.getApplication().getResources().getString(appPermissionTitleResId);
        String permissionTitle = CompatBrowser.getApplication().getResources().getString(permissionTitleResId);
        return CompatBrowser.getApplication().getResources().getString(R.string.permission_common_strogeconfig_settingsubTitle, appName, appPermissionTitle, permissionTitle);
    }


    /**
     * 按权限Item 申请权限
     *
     * @param fragmentActivity 申请权限Activity
     * @param callback         申请结果回调
     * @param isShowWarning    没有权限时是否显示警告弹窗
     * @param item             权限Item
     */
    public static void requestWithItem(@NonNull FragmentActivity fragmentActivity, final PermissionCallback callback, boolean isShowWarning, PermissionItem item) {
        // A null item or a dead activity returns with no callback. Whatever item is passed, the
        // grant check always covers the storage group, so this method is only meant for storage
        // items like the ones built here.
        if (item == null) return;
        if (!ActivityUtils.isAlive(fragmentActivity)) return;
        if (isShowWarning) {
            // The warning dialog is attached first, then the setting dialog, on the same item.
            // When isShowWarning is false, as in the download and video requests, showDialog may
            // still be true, but no browser dialog instances are placed in the configs.
            item = attachSettingDialog(attachWarningDialog(item));
        }

        requestPermissions(fragmentActivity, callback, PermissionConstants.Group.STORAGE, item);
    }

    /**
     * 申请外存储（下载）
     *
     * @param callback         申请结果
     */
    public static void requestDownloadStorage(@NonNull FragmentActivity fragmentActivity, final PermissionCallback callback) {
        // Passes false to requestWithItem, so the item keeps its texts and showDialog, but the
        // browser dialog objects are not attached.
        WarningTexts warningTexts = new WarningTexts();
        warningTexts.title = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.browser_pms_warning_title);
        warningTexts.warningContent = buildWarningText(R.string.browser_pms_warning_title, R.string.permission_download_strogeconfig_warningcontent);
        warningTexts.settingSubtitle = buildSettingSubtitle(R.string.browser_pms_warning_title, R.string.permission_download_strogeconfig_settingsubTitle);
        warningTexts.permissionTitle = buildSettingText(R.string.permission_stroge_permissiontitle);
        requestWithItem(fragmentActivity, callback, false, buildStorageItem(true, warningTexts));
    }

    /**
     * 申请外存储（播放视频）
     *
     * @param callback         申请结果
     */
    public static void requestPlayVideoStorage(@NonNull FragmentActivity fragmentActivity, final PermissionCallback callback) {
        // Like the download request, this passes false to requestWithItem. The texts and dialog
        // flag are set, but no browser dialog instances are attached.
        WarningTexts warningTexts = new WarningTexts();
        warningTexts.title = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.browser_pms_warning_title);
        warningTexts.warningContent = buildWarningText(R.string.browser_pms_warning_title, R.string.permission_playvideo_strogeconfig_warningcontent);
        warningTexts.settingSubtitle = buildSettingSubtitle(R.string.browser_pms_warning_title, R.string.permission_playvideo_strogeconfig_settingsubTitle);
        warningTexts.permissionTitle = buildSettingText(R.string.permission_stroge_permissiontitle);
        requestWithItem(fragmentActivity, callback, false, buildStorageItem(true, warningTexts));
    }


    /**
     * 构建外部存储权限请求条目
     *
     * @param warningTexts 警告弹窗内容
     */
    public static PermissionItem buildStorageItem(boolean isShowDialog, WarningTexts warningTexts) {

        // Uses the permissions array rather than the single permission field, because read and
        // write storage go in one item.
        PermissionItem item = new PermissionItem();
        /*权限*/
        item.permissions = (storagePermissions);
        /*单个权限弹窗*/
        item.singleDialog = false;
        /*是否展示弹窗*/
        item.showDialog = isShowDialog;
        /*警告弹窗UI配置*/
        if (isShowDialog && warningTexts != null) {
            // UI configs are made only when dialogs are wanted and texts are given. With (false,
            // null), as used for defaultItems, both configs stay unset, and the attach methods
            // then leave the item unchanged.
            PermissionUiConfig warningConfig = new PermissionUiConfig();
            {
                warningConfig.background = ResourceUtils.getDrawable(CompatBrowser.getApplication(), R.drawable.browser_pms_bg_stroage);
                /*警告内容*/
                warningConfig.content = warningTexts.warningContent;
                /*标题*/
                warningConfig.title = warningTexts.title;
                /*权限按钮字体颜色*/
                warningConfig.buttonColor = ResourceUtils.getColor(CompatBrowser.getApplication(), R.color.A01);
            }
            item.warningConfig = warningConfig;

            PermissionUiConfig settingConfig = new PermissionUiConfig();
            {
                settingConfig.background = ResourceUtils.getDrawable(CompatBrowser.getApplication(), R.drawable.browser_pms_bg_stroage);
                // The fields cross over here: the permission title text fills the setting dialog's
                // content, and the subtitle fills its title.
                settingConfig.content = warningTexts.permissionTitle;
                settingConfig.title = warningTexts.settingSubtitle;
                settingConfig.buttonColor = ResourceUtils.getColor(CompatBrowser.getApplication(), R.color.A01);
            }
            item.settingConfig = settingConfig;
        }

        return item;
    }

    /**
     * 构建取手机状态权限请求条目
     */
    public static PermissionItem buildPhoneStateItem() {

        // Only the permission and singleDialog are set. showDialog and both UI configs are not
        // assigned here, so they keep whatever defaults PermissionItem has.
        PermissionItem item = new PermissionItem();
        /*权限*/
        item.permission = (Manifest.permission.READ_PHONE_STATE);
        /*单个权限弹窗*/
        item.singleDialog = false;

        return item;
    }


    /**
     * 构建定位权限请求条目
     */
    public static PermissionItem buildLocationItem(boolean isShowDialog) {

        // Holds only fine location. The UI configs are built only when isShowDialog is true, so
        // requestLocation(activity, false, cb) sends a bare item.
        PermissionItem item = new PermissionItem();
        /*权限*/
        item.permission = (Manifest.permission.ACCESS_FINE_LOCATION);
        /*单个权限弹窗*/
        item.singleDialog = false;
        /*是否展示弹窗*/
        item.showDialog = isShowDialog;
        /*警告弹窗UI配置*/
        if (isShowDialog) {
            PermissionUiConfig warningConfig = new PermissionUiConfig();
            {
                // The location warning sets warningTitle, not title as the storage item does. Its
                // setting config below gets no background.
                warningConfig.background = ResourceUtils.getDrawable(CompatBrowser.getApplication(), R.drawable.pms_bg_location);
                /*标题*/
                warningConfig.warningTitle = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.permission_locationconfig_warningtitle);
                /*警告内容*/
                warningConfig.content = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.permission_locationconfig_warningcontent);
                /*权限按钮字体颜色*/
                warningConfig.buttonColor = ResourceUtils.getColor(CompatBrowser.getApplication(), R.color.A01);
            }
            item.warningConfig = warningConfig;

            PermissionUiConfig settingConfig = new PermissionUiConfig();
            {
                // buildSettingText fills the shared go-to-settings template with the app name and
                // the location permission title.
                settingConfig.content = buildSettingText(R.string.permission_location_permissiontitle);
                settingConfig.title = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.permission_locationconfig_settingsubTitle);
                settingConfig.buttonColor = ResourceUtils.getColor(CompatBrowser.getApplication(), R.color.A01);
            }
            item.settingConfig = settingConfig;
        }
        return item;
    }

    /**
     * 构建相机权限请求条目
     */
    public static PermissionItem buildCameraItem(boolean isShowDialog) {

        // Built the same way as the location item, but for CAMERA with camera resources.
        // requestCamera always passes true, so both configs are filled.
        PermissionItem item = new PermissionItem();
        /*权限*/
        item.permission = (Manifest.permission.CAMERA);
        /*单个权限弹窗*/
        item.singleDialog = false;
        /*是否展示弹窗*/
        item.showDialog = isShowDialog;
        /*警告弹窗UI配置*/
        if (isShowDialog) {
            // The camera warning config sets background, warningTitle, content and button color.
            // The setting config below sets no background.
            PermissionUiConfig warningConfig = new PermissionUiConfig();
            {
                warningConfig.background = ResourceUtils.getDrawable(CompatBrowser.getApplication(), R.drawable.pms_bg_camera);
                /*标题*/
                warningConfig.warningTitle = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.permission_cameraconfig_warningtitle);
                /*警告内容*/
                warningConfig.content = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.permission_cameraconfig_warningcontent);
                /*权限按钮字体颜色*/
                warningConfig.buttonColor = ResourceUtils.getColor(CompatBrowser.getApplication(), R.color.A01);
            }
            item.warningConfig = warningConfig;

            PermissionUiConfig settingConfig = new PermissionUiConfig();
            {
                settingConfig.content = buildSettingText(R.string.permission_camera_permissiontitle);
                settingConfig.title = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.permission_cameraconfig_settingsubTitle);
                settingConfig.buttonColor = ResourceUtils.getColor(CompatBrowser.getApplication(), R.color.A01);
            }
            item.settingConfig = settingConfig;
        }
        return item;
    }


    /**
     * 构建录音权限请求条目
     */
    public static PermissionItem buildAudioItem(boolean isShowDialog) {

        // Built the same way as the camera item, but for RECORD_AUDIO. requestAudio always passes
        // true.
        PermissionItem item = new PermissionItem();
        /*权限*/
        item.permission = (Manifest.permission.RECORD_AUDIO);
        /*单个权限弹窗*/
        item.singleDialog = false;
        /*是否展示弹窗*/
        item.showDialog = isShowDialog;
        /*警告弹窗UI配置*/
        if (isShowDialog) {
            // Gets the audio background, warning title and content. The setting config below
            // reuses buildSettingText with the audio permission title.
            PermissionUiConfig warningConfig = new PermissionUiConfig();
            {
                warningConfig.background = ResourceUtils.getDrawable(CompatBrowser.getApplication(), R.drawable.pms_bg_audio);
                /*标题*/
                warningConfig.warningTitle = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.permission_audioconfig_warningtitle);
                /*警告内容*/
                warningConfig.content = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.permission_audioconfig_warningcontent);
                /*权限按钮字体颜色*/
                warningConfig.buttonColor = ResourceUtils.getColor(CompatBrowser.getApplication(), R.color.A01);
            }
            item.warningConfig = warningConfig;

            PermissionUiConfig settingConfig = new PermissionUiConfig();
            {
                settingConfig.content = buildSettingText(R.string.permission_audio_permissiontitle);
                settingConfig.title = ResourceUtils.getString(CompatBrowser.getApplication(), R.string.permission_audioconfig_settingsubTitle);
                settingConfig.buttonColor = ResourceUtils.getColor(CompatBrowser.getApplication(), R.color.A01);
            }
            item.settingConfig = settingConfig;
        }
        return item;
    }


    /**
     * A null permissions array or a null callback returns without any callback. The check uses the
     * Application, not an activity, so it needs no live UI.
     */
    public static void requestPermissionsGranted(String[] permissions, final PermissionGrantCallback callback) {
        if (permissions == null || callback == null) return;

        EPermission.checkPermissions(CompatBrowser.getApplication(), new PermissionCheckCallback() {
            @Override
            public void onCheckResult(String[] grantedPermissions, String[] deniedPermissions) {
                // Any denied entry goes to onSomeDenied. A null or empty denied array counts as
                // all granted. For example, with the storage pair where only write is denied, the
                // callback gets denied [WRITE_EXTERNAL_STORAGE] and granted
                // [READ_EXTERNAL_STORAGE]. The granted list is null when the library gives a null
                // array.
                if (deniedPermissions != null && deniedPermissions.length > 0) {
                    callback.onSomeDenied(Arrays.asList(deniedPermissions), grantedPermissions == null ? null : Arrays.asList(grantedPermissions));
                } else {
                    callback.onAllGranted();
                }
            }
        }, permissions);
    }

    /**
     * Result contract for the public request methods. Through requestPermissions, each completed
     * request calls exactly one of these, and only when the callback is non-null. The request
     * methods in this class stop silently, with neither call, on a dead activity, and
     * requestWithItem also does on a null item.
     */
    public interface PermissionCallback {
        void onPermissionSuccess();

        void onPermissionFail();
    }

    /**
     * Result of the grant check alone, made before any UI is shown. onSomeDenied receives the
     * lists built in requestPermissionsGranted, and its granted list may be null.
     */
    public interface PermissionGrantCallback {
        void onAllGranted();

        void onSomeDenied(List<String> deniedPermissions, List<String> grantedPermissions);
    }

    /**
     * Carries already-resolved strings into buildStorageItem. title and warningContent fill the
     * warning dialog. permissionTitle becomes the setting dialog content and settingSubtitle its
     * title.
     */
    public static class WarningTexts {
        public String title;
        public String warningContent;
        public String settingSubtitle;
        public String permissionTitle;
    }
}
