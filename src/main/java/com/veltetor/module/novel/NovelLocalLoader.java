package com.veltetor.module.novel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the bookshelf that the novel reader page keeps in its local storage, through a hidden
 * WebView on the reader's site. When "sp_key_need_set_local_storage" is set (after a logout),
 * it first writes the novel account into that storage, so the page follows the login state.
 * The shelf is handed on as the page keeps it; the bookshelf table keeps the removal marks of
 * the books removed here. A page that does not answer within 10 s ends the load with no result.
 */
public class NovelLocalLoader {

    static final String READER_URL = "http://m.zhuishushenqi.com/";
    private static final String SHELF_KEY = "bookshelf";
    private static final String ACCOUNT_KEY = "account";
    private static final long TIMEOUT_MILLIS = 10000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<FragmentWeakCallback<?>> callbacks = new ArrayList<>();
    private WebView webView;
    private boolean pageReady;

    public NovelLocalLoader(Context context) {
        this.context = context;
    }

    public void loadLocalShelf(final FragmentWeakCallback<?> callback) {
        if (callback == null || context == null) {
            return;
        }
        callbacks.add(callback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(callback);
            }
        }, TIMEOUT_MILLIS);
        if (webView == null) {
            openPage();
        } else if (pageReady) {
            readShelf(callback);
        }
    }

    public void loadLocalStorage(FragmentWeakCallback<?> callback) {
        loadLocalShelf(callback);
    }

    /** The callback's load is over; it is not told again. */
    public void onLocalSyncFinished(FragmentWeakCallback<?> callback) {
        callbacks.remove(callback);
        closeWhenIdle();
    }

    public void removeCallback(FragmentWeakCallback<?> callback) {
        onLocalSyncFinished(callback);
    }

    /** Drops the pending loads and the page. */
    public void release() {
        callbacks.clear();
        handler.removeCallbacksAndMessages(null);
        closeWhenIdle();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void openPage() {
        try {
            webView = new WebView(context.getApplicationContext());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        pageReady = false;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (view != webView || pageReady) {
                    return;
                }
                pageReady = true;
                for (FragmentWeakCallback<?> callback : new ArrayList<>(callbacks)) {
                    readShelf(callback);
                }
            }
        });
        webView.loadUrl(READER_URL);
    }

    private void readShelf(final FragmentWeakCallback<?> callback) {
        StringBuilder script = new StringBuilder("(function(){");
        if (PreferenceUtils.getBoolean(Browser.getApplication(), "sp_key_need_set_local_storage", false)) {
            String account = JSON.toJSONString(AccountManager.getInstance().getNovelsAccountJsModel());
            script.append("localStorage.setItem('").append(ACCOUNT_KEY).append("',")
                    .append(JSON.toJSONString(account)).append(");");
        }
        script.append("return localStorage.getItem('").append(SHELF_KEY).append("');})()");
        webView.evaluateJavascript(script.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (!callbacks.contains(callback)) {
                    return;
                }
                String shelf = null;
                if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                    shelf = JSON.parseObject(value, String.class);
                }
                callback.deliver(shelf);
                finish(callback);
            }
        });
    }

    private void finish(FragmentWeakCallback<?> callback) {
        if (callbacks.remove(callback)) {
            callback.finish();
        }
        closeWhenIdle();
    }

    private void closeWhenIdle() {
        if (callbacks.isEmpty() && webView != null) {
            webView.destroy();
            webView = null;
            pageReady = false;
        }
    }
}
