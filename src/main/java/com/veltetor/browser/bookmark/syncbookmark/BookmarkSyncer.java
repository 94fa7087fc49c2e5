package com.veltetor.browser.bookmark.syncbookmark;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.veltetor.account.manager.AccountManager;
import com.veltetor.provider.BrowserProvider2;

/**
 * Gives the bookmarks saved before a login to the account that logged in. The bookmark cloud of
 * the account is not part of this app, so the bookmarks stay on the device.
 */
public class BookmarkSyncer {
    private final Context context;
    private final Handler handler;

    public BookmarkSyncer(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public void sync() {
        final String account = AccountManager.getInstance().getUsername();
        if (TextUtils.isEmpty(account)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("account", account);
                try {
                    context.getContentResolver().update(BrowserProvider2.BookmarksContract.contentUri, values,
                            "account IS NULL", null);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
}
