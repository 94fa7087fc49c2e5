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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.database.BookshelfDao;
import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the bookshelf that the novel reader page keeps in its local storage, through a hidden
 * WebView on the reader's site. When "sp_key_need_set_local_storage" is set (after a logout),
 * it first writes the novel account into that storage, so the page follows the login state.
 * Books removed here and not yet confirmed by the server are left out of what it hands on. A
 * page that does not answer within 10 s ends the load with no result.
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
                    shelf = withoutDeletedBooks(JSON.parseObject(value, String.class));
                }
                callback.deliver(shelf);
                finish(callback);
            }
        });
    }

    private static String withoutDeletedBooks(String shelf) {
        if (TextUtils.isEmpty(shelf)) {
            return shelf;
        }
        Set<String> deleted = new HashSet<>();
        for (NovelsBookshelfEntity book : BookshelfDao.getInstance().queryDeleted()) {
            deleted.add(book.id);
        }
        JSONArray books;
        try {
            books = JSON.parseArray(shelf);
        } catch (RuntimeException e) {
            return shelf;
        }
        if (books == null) {
            return shelf;
        }
        JSONArray kept = new JSONArray();
        for (int i = 0; i < books.size(); i++) {
            Object book = books.get(i);
            if (!(book instanceof JSONObject) || !deleted.contains(((JSONObject) book).getString("_id"))) {
                kept.add(book);
            }
        }
        return kept.toJSONString();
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
