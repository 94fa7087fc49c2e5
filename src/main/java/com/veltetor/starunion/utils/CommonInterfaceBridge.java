/*
 * Exposes methods that a WebView page can call from JavaScript: reading app info and common
 * request parameters, reporting stats events, checking installed packages, opening deeplinks or H5
 * pages, and closing the task center page. JavaScript interface methods run off the main thread,
 * so calls that navigate or touch UI are posted to a Handler on the main looper. The finish
 * listener and the optional TaskCenterViewCallback are held weakly, so the bridge never keeps them
 * alive, and their calls do nothing once they are collected.
 */
package com.veltetor.starunion.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.model.INoProGuard;
import com.veltetor.starunion.taskcenterh5.TaskCenterViewCallback;
import com.veltetor.utils.ApiClient;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.widget.CustomToast;
import com.lzy.okgo.model.HttpParams;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CommonInterfaceBridge implements INoProGuard {

    /**
     * These are jumpType values read by handleDeeplink. Any value other than XINGQIU_DEEPLINK
     * takes the common path, so 2 only names the default.
     */
    private static final int COMMON_DEEPLINK = 2;
    private static final int XINGQIU_DEEPLINK = 4;

    public static final String COMMON_INTERFACE_BRIDGE = "commonInterface";

    /**
     * Both constructors bind this Handler to the main looper, so every Runnable posted to it runs
     * on the UI thread.
     */
    private Handler mWebViewHandler;
    private WeakReference<OnFinishListener> weakReference;
    /**
     * This stays null with the one-argument constructor, which makes the XINGQIU_DEEPLINK branch
     * show nothing.
     */
    private WeakReference<TaskCenterViewCallback> mPresenterWeaker = null;

    public CommonInterfaceBridge(OnFinishListener onFinishListener) {
        mWebViewHandler = new Handler(Looper.getMainLooper());
        weakReference = new WeakReference<>(onFinishListener);
    }

    public CommonInterfaceBridge(OnFinishListener onFinishListener, TaskCenterViewCallback taskCenterViewCallback) {
        mWebViewHandler = new Handler(Looper.getMainLooper());
        weakReference = new WeakReference<>(onFinishListener);
        mPresenterWeaker = new WeakReference<>(taskCenterViewCallback);
    }

    @JavascriptInterface
    public String getAppInfo(String key) {
        return AppInfo.getInfo(Browser.getApplication(), key);
    }

    /**
     * Flattens ApiClient's common URL parameters into a JSON string and keeps only the first value
     * of each key. For example, {a=[1,2], b=[3]} becomes {"a":"1","b":"3"}.
     */
    @JavascriptInterface
    public String getCommonParam() {
        // This stays "" unless the whole loop succeeds. Any exception inside it, such as a key
        // with an empty value list, is caught, and the page gets an empty string.
        String params = "";
        try {
            JSONObject paramsObject = new JSONObject();
            HttpParams httpParams = ApiClient.getUserCommonParams();
            Map<String, List<String>> paramsMap = httpParams.urlParamsMap;
            Set<Map.Entry<String, List<String>>> entrySet = paramsMap.entrySet();
            for (Map.Entry<String, List<String>> entry : entrySet) {
                paramsObject.put(entry.getKey(), entry.getValue().get(0));
            }
            params = paramsObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @JavascriptInterface
    public void statisticsOnEvent(String eventID) {
        if(!TextUtils.isEmpty(eventID)) {
            StatsReporter.onEvent(eventID);
        }
    }

    /**
     * Parses the jumpUrl and jumpType fields and hands them to handleDeeplink on the main thread.
     * Malformed JSON leaves the bean null, and the posted Runnable then does nothing.
     */
    @JavascriptInterface
    public void jumpToDeeplink(String params) {
        TaskCenterH5Bean h5Bean = null;
        try {
            h5Bean = JSON.parseObject(params, TaskCenterH5Bean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mWebViewHandler != null) {
            final TaskCenterH5Bean jumpBean = h5Bean;
            mWebViewHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (jumpBean != null) {
                        handleDeeplink(jumpBean.jumpUrl, jumpBean.jumpType);
                    }
                }
            });
        }
    }

    /**
     * Opens jumpUrl with its title only when parsing succeeded and URLUtil accepts the URL;
     * otherwise nothing is posted.
     */
    @JavascriptInterface
    public void jumpToH5(String params) {
        TaskCenterH5Bean h5Bean = null;
        try {
            h5Bean = JSON.parseObject(params, TaskCenterH5Bean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (h5Bean != null && URLUtil.isValidUrl(h5Bean.jumpUrl) && mWebViewHandler != null) {
            final TaskCenterH5Bean jumpBean = h5Bean;
            mWebViewHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With a null context, openH5LiveTask falls back to the application context
                    // and adds FLAG_ACTIVITY_NEW_TASK.
                    H5LiveTaskLauncher.openH5LiveTask(null, jumpBean.jumpUrl, jumpBean.title);
                }
            });
        }
    }

    /**
     * Empty deeplinks are ignored. Type XINGQIU_DEEPLINK treats the string as Base64 text to show
     * through the task-center callback, and every other type is opened as a URL.
     */
    private void handleDeeplink(String deeplink, int jumpType) {
        if (!TextUtils.isEmpty(deeplink)) {
            switch (jumpType) {
                case XINGQIU_DEEPLINK:
                    String mPayload = "";
                    try {
                        // Base64.decode throws on malformed input. The error is logged and
                        // reported as a dev_exception event, and the payload stays empty, so
                        // nothing is shown.
                        byte[] decode = Base64.decode(deeplink, Base64.DEFAULT);
                        mPayload = new String(decode);
                    } catch (Throwable throwable) {
                        LogUtils.logError(throwable.getMessage());
                        StatsReporter.onEventWithLabel("dev_exception", throwable.getMessage());
                    }

                    // Showing the text needs a non-empty decoded string and the callback from the
                    // two-argument constructor, which may already have been collected.
                    if (!TextUtils.isEmpty(mPayload) && weakReference != null && mPresenterWeaker != null) {
                        TaskCenterViewCallback callback = mPresenterWeaker.get();
                        if (callback != null) {
                            callback.showMessage(mPayload);
                        }
                    }
                    break;
                case COMMON_DEEPLINK:
                default:
                    // When openUrlWithContext returns false, the app_not_install toast is shown.
                    if (!IntentLauncher.openUrlWithContext(deeplink, Browser.getApplication())) {
                        CustomToast.showShortResource(Browser.getApplication(), R.string.app_not_install);
                    }
                    break;
            }
        }
    }

    @JavascriptInterface
    public boolean appIsInstall(String pkgName) {
        return AppInfo.isAppInstalled(Browser.getApplication(), pkgName);
    }

    /**
     * Resolves the listener on the calling thread and runs onFinish on the main thread. Nothing
     * happens if no listener is still reachable.
     */
    @JavascriptInterface
    public void finishTaskCenterPage() {
        OnFinishListener onFinishListener = null;
        if (weakReference != null) {
            onFinishListener = weakReference.get();
        }

        if (onFinishListener == null) {
            return;
        }
        final OnFinishListener finalOnFinishListener = onFinishListener;
        mWebViewHandler.post(new Runnable() {
            @Override
            public void run() {
                finalOnFinishListener.onFinish();
            }
        });
    }

    /**
     * Invoked on the main thread when the page calls finishTaskCenterPage.
     */
    public interface OnFinishListener {
        void onFinish();
    }

}
