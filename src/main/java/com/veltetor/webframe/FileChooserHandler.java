/*
 * Routes a WebView file-upload request to an Android activity and sends the picked item back to
 * the waiting callback. openFileChooser stores the Uri[] callback and calls showFileChooser. That
 * method reads the MIME type and capture source, then builds a direct capture intent, a chooser of
 * capture plus get-content, or a generic chooser, and launches it through startChooserActivity.
 * The result is later passed to onActivityResult. Every step shares the three callback fields,
 * which are always checked in the order String[], Uri[], Uri. They also share cameraPhotoPath, set
 * whenever an image-capture intent is built, and the resultReceived and fallbackUsed flags.
 */
package com.veltetor.webframe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.webframe.tab.TabController;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 文件选择器处理器
 * 
 * 处理WebView的文件上传功能，支持：
 * - 图片选择（相机/文件系统）
 * - 视频选择（相机/文件系统）
 * - 音频选择（麦克风/文件系统）
 * - 所有类型文件选择
 */
public class FileChooserHandler {
    
    /**
     * Only the first non-null of these three callbacks is answered per result, in the order
     * uploadMessageArray, uploadMessageUris, uploadMessage; in this class only openFileChooser
     * assigns one, to uploadMessageUris.
     */
    private ValueCallback<Uri[]> uploadMessageUris;
    private ValueCallback<String[]> uploadMessageArray;
    private ValueCallback<Uri> uploadMessage;
    private WeakReference<Activity> activityRef;
    /**
     * Set to true by onActivityResult and answerNull; nothing in this class sets it back to false.
     */
    private boolean resultReceived;
    /**
     * True while the plain get-content chooser is running because the first intent found no
     * handler, so onActivityResult can tell a cancel of that fallback apart.
     */
    private boolean fallbackUsed;
    private TabController host;
    /**
     * Absolute file path handed to the camera as EXTRA_OUTPUT; written by createImageCaptureIntent
     * and reset to null at the start of each showFileChooser.
     */
    private String cameraPhotoPath;
    
    public FileChooserHandler(TabController host, Activity activity) {
        this.host = host;
        // Held weakly; each use calls get() and checks ActivityUtils.isActivityAlive before
        // touching the activity.
        this.activityRef = new WeakReference<Activity>(activity);
    }
    
    /**
     * 检查是否已收到结果
     */
    boolean hasResultReceived() {
        return resultReceived;
    }
    
    /**
     * 处理文件选择结果
     * 
     * @param resultCode 结果码
     * @param intent 返回的Intent，可能包含选择的文件URI
     */
    void onActivityResult(int resultCode, Intent intent) {
        // 处理取消情况
        if (resultCode == Activity.RESULT_CANCELED && fallbackUsed) {
            // Fallback模式下被取消，重置标志
            fallbackUsed = false;
            // A cancel returns early only in fallback mode, after the callback receives null.
            // Otherwise it falls through, and the callback receives null.
            answerNull();
            return;
        }
        
        // Intent data is used only on RESULT_OK, so a non-fallback cancel leaves result null and
        // each pending callback below receives null.
        Uri result = null;
        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        }
        
        // 处理相机拍照结果
        if (result == null && intent == null && resultCode == Activity.RESULT_OK && cameraPhotoPath != null) {
            // Covers a capture that returned RESULT_OK with no intent: the file is looked for at
            // cameraPhotoPath, and if it is absent result stays null.
            File cameraFile = new File(cameraPhotoPath);
            if (cameraFile.exists()) {
                result = Uri.fromFile(cameraFile);
                // 通知媒体扫描器
                Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The media scan broadcast is skipped when the activity is gone, but the file URI
                // is still delivered to the callback.
                mediaScan.setData(result);
                Activity activity = (activityRef == null ? null : activityRef.get());
                if (ActivityUtils.isActivityAlive(activity)) {
                    activity.sendBroadcast(mediaScan);
                }
            }
        }
        
        // 回调结果
        if (uploadMessageArray != null) {
            // Wraps the single URI in a one-element array, as its string for the String[]
            // callback, or as a Uri for the Uri[] callback below.
            if (result != null) {
                String[] results = new String[] { result.toString() };
                uploadMessageArray.onReceiveValue(results);
            } else {
                uploadMessageArray.onReceiveValue(null);
            }
        } else if (uploadMessageUris != null) {
            if (result != null) {
                Uri[] uris = new Uri[] { result };
                uploadMessageUris.onReceiveValue(uris);
            } else {
                uploadMessageUris.onReceiveValue(null);
            }
        } else if (uploadMessage != null) {
            // The single-Uri callback gets result as is, null included.
            uploadMessage.onReceiveValue(result);
        }
        
        // 标记结果已接收
        resultReceived = true;
        // Clearing fallbackUsed here means the next request starts outside fallback mode, whatever
        // path produced this result.
        fallbackUsed = false;
    }
    
    /**
     * 文件选择
     */
    void openFileChooser(ValueCallback<Uri[]> callback, String acceptTypes, String capture) {
        // While uploadMessageArray is set, the new callback is neither stored nor answered.
        if (uploadMessageArray != null) {
            return;
        }
        
        // Stored before launching so that any failure inside showFileChooser (dead activity, no
        // handler) answers this callback with null through answerNull.
        uploadMessageUris = callback;
        showFileChooser(acceptTypes, capture);
    }
    
    /**
     * 显示文件选择器
     * 
     * @param acceptType MIME类型
     * @param capture 捕获属性
     */
    void showFileChooser(String acceptType, String capture) {
        // Defaults to the filesystem; a non-empty capture value replaces it.
        String mediaSource = "filesystem";
        // 处理null或空acceptType
        if (acceptType == null) {
            acceptType = "";
        }
        
        String[] acceptTypes = acceptType.split(";");
        String mimeType = acceptTypes[0];
        
        // 处理capture属性
        if (capture != null && capture.length() > 0) {
            mediaSource = capture;
        }
        if (capture != null && capture.equals("filesystem")) {
            for (String attr : acceptTypes) {
                String[] splitArray = attr.split("=");
                if ((splitArray.length == 2) && (TextUtils.equals("capture", splitArray[0]))) {
                    mediaSource = splitArray[1];
                }
            }
        }
        
        // Cleared so a path from an earlier request is not picked up in onActivityResult; any
        // image-capture intent built below, including the one inside createGetContentIntent, sets
        // it again.
        cameraPhotoPath = null;
        
        // 根据MIME类型构建Intent
        if (TextUtils.equals(mimeType, "image/*")) {
            if (TextUtils.equals(mediaSource, "camera")) {
                // 直接打开相机
                Intent intent = createImageCaptureIntent();
                startChooserActivity(intent);
                return;
            }
            // 显示选择器：相机 + 文件系统
            Intent intent = createChooserIntent(createImageCaptureIntent());
            Intent fsIntent = createGetContentIntentForType("image/*");
            intent.putExtra(Intent.EXTRA_INTENT, fsIntent);
            startChooserActivity(intent);
            return;
        }
        
        if (TextUtils.equals(mimeType, "video/*")) {
            if (TextUtils.equals(mediaSource, "camcorder")) {
                Intent intent = createVideoCaptureIntent();
                startChooserActivity(intent);
                return;
            }
            Intent intent = createChooserIntent(createVideoCaptureIntent());
            Intent fsIntent = createGetContentIntentForType("video/*");
            intent.putExtra(Intent.EXTRA_INTENT, fsIntent);
            startChooserActivity(intent);
            return;
        }
        
        // Same pattern as image and video: "microphone" records directly, anything else offers
        // recording or an audio file.
        if (TextUtils.equals(mimeType, "audio/*")) {
            if (TextUtils.equals(mediaSource, "microphone")) {
                Intent intent = createAudioCaptureIntent();
                startChooserActivity(intent);
                return;
            }
            Intent intent = createChooserIntent(createAudioCaptureIntent());
            Intent fsIntent = createGetContentIntentForType("audio/*");
            intent.putExtra(Intent.EXTRA_INTENT, fsIntent);
            startChooserActivity(intent);
            return;
        }
        
        // 默认显示所有文件类型的选择器
        Intent intent = createGetContentIntent();
        startChooserActivity(intent);
    }
    
    /**
     * 启动Chooser Activity
     */
    private void startChooserActivity(Intent intent) {
        Activity activity = (activityRef == null ? null : activityRef.get());
        // Without a live activity nothing is launched and the pending callback is answered with
        // null at once.
        if (!ActivityUtils.isActivityAlive(activity)) {
            answerNull();
            return;
        }
        
        try {
            activity.startActivityForResult(intent, 4);
        } catch (ActivityNotFoundException e) {
            try {
                // 尝试使用简单的文件选择器作为fallback
                fallbackUsed = true;
                activity.startActivityForResult(createGetContentIntent(), 4);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(Browser.getApplication(), R.string.uploads_disabled, Toast.LENGTH_LONG).show();
                answerNull();
            }
        }
    }
    
    /**
     * 以null应答待处理的回调
     */
    private void answerNull() {
        // Uses the same callback order as onActivityResult; it marks resultReceived but leaves
        // fallbackUsed unchanged.
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
        } else if (uploadMessageUris != null) {
            uploadMessageUris.onReceiveValue(null);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
        }
        resultReceived = true;
    }
    
    /**
     * 创建默认的GET_CONTENT Intent（所有文件类型）
     */
    private Intent createGetContentIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Building this chooser calls createImageCaptureIntent, so even the generic picker assigns
        // a new cameraPhotoPath.
        Intent chooser = createChooserIntent(
            createImageCaptureIntent(),
            createVideoCaptureIntent(),
            createAudioCaptureIntent()
        );
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }
    
    /**
     * 创建通用Chooser Intent
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // EXTRA_INITIAL_INTENTS lists extra options shown beside the chooser's EXTRA_INTENT
        // target; the title comes from the choose_upload string.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE,
                ResourceUtils.getString(Browser.getApplication(), R.string.choose_upload));
        return chooser;
    }
    
    /**
     * 创建指定MIME类型的GET_CONTENT Intent
     */
    private Intent createGetContentIntentForType(String mimeType) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(mimeType);
        return i;
    }
    
    /**
     * 创建图片捕获Intent
     */
    private Intent createImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Photos go to a "browser-photos" folder under the public DCIM directory, named by the
        // current time in milliseconds plus ".jpg"; the mkdirs result is not checked.
        File mediaDir = new File(dir.getAbsolutePath() + File.separator + "browser-photos");
        mediaDir.mkdirs();
        cameraPhotoPath = mediaDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        // The camera writes to this file URI, which is why onActivityResult looks for the photo at
        // cameraPhotoPath instead of in the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPhotoPath)));
        return intent;
    }
    
    /**
     * 创建视频捕获Intent
     */
    private Intent createVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }
    
    /**
     * 创建音频捕获Intent
     */
    private Intent createAudioCaptureIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }
}
