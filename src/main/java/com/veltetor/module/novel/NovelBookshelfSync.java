package com.veltetor.module.novel;

import android.text.TextUtils;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.network.http.callback.JsonCallback;
import com.veltetor.Browser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.account.model.NovelsAccountModel;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.database.BookshelfDao;
import com.veltetor.module.novel.api.NovelSyncDispatcher;
import com.veltetor.module.novel.model.NovelsBookshelfModel;
import com.veltetor.module.novel.model.NovelsLocalStorageShelfModel;
import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the bookshelf table in step with the novel server and with the reader page's own shelf.
 * Without a novel login the reader page's shelf is the shelf. With one: a shelf waiting to be
 * uploaded ("sp_key_need_upload") is read from the page and sent with the login update; else
 * the books removed here are removed on the server; else the server's shelf is fetched.
 */
public class NovelBookshelfSync {

    private static final String AVATAR_HOST = "http://statics.zhuishushenqi.com";
    private static boolean synced;

    /** Told once a new novel login token is stored. */
    public abstract static class TokenInvalidCallback {
        public void onTokenInvalid() {
        }

        public void onTokenRefreshed() {
        }
    }

    /**
     * One sync step, as described above. deleteCallback gets the removal's answer, fetchCallback
     * the server's shelf, localCallback the page's shelf without a login, uploadCallback the
     * page's shelf before the upload.
     */
    public static void sync(NovelLocalLoader loader, AbsCallback deleteCallback, AbsCallback fetchCallback,
                            FragmentWeakCallback<?> localCallback, FragmentWeakCallback<?> uploadCallback) {
        if (!AccountManager.getInstance().hasNovelsToken()) {
            if (loader != null) {
                loader.loadLocalShelf(localCallback);
            }
            return;
        }
        if (PreferenceUtils.getBoolean(Browser.getApplication(), "sp_key_need_upload", false)) {
            if (loader != null) {
                loader.loadLocalShelf(uploadCallback);
            }
            return;
        }
        List<NovelsBookshelfEntity> deleted = BookshelfDao.getInstance().queryDeleted();
        if (!deleted.isEmpty()) {
            NovelSyncDispatcher.upload(deleted, deleteCallback);
        } else {
            NovelSyncDispatcher.sync(fetchCallback);
        }
    }

    public static void startSync(NovelLocalLoader loader, AbsCallback deleteCallback, AbsCallback fetchCallback,
                                 FragmentWeakCallback<?> localCallback, FragmentWeakCallback<?> uploadCallback) {
        sync(loader, deleteCallback, fetchCallback, localCallback, uploadCallback);
    }

    /**
     * After an account login: logs in to the novel server and, once the token is stored, tells
     * the novel pages (NovelAccountEvent 0), which then sync. needUpload sends the page's shelf
     * with that sync; needSetLocalStorage writes the novel account into the page's storage.
     */
    public static void sync(NovelLocalLoader loader, boolean needUpload, boolean needSetLocalStorage) {
        if (needUpload) {
            PreferenceUtils.putBoolean(Browser.getApplication(), "sp_key_need_upload", true);
        }
        if (needSetLocalStorage) {
            PreferenceUtils.putBoolean(Browser.getApplication(), "sp_key_need_set_local_storage", true);
        }
        if (!AccountManager.getInstance().isLogined()) {
            return;
        }
        NovelSyncDispatcher.login(new NovelLoginCallback(null));
    }

    public static void refreshLocal(NovelLocalLoader loader, boolean needUpload, boolean needSetLocalStorage) {
        sync(loader, needUpload, needSetLocalStorage);
    }

    public static void syncBookshelf(NovelLocalLoader loader, boolean needUpload, boolean needSetLocalStorage) {
        sync(loader, needUpload, needSetLocalStorage);
    }

    /** The novel token was refused: logs in to the novel server again, then calls back. */
    public static void handleTokenInvalid(TokenInvalidCallback callback) {
        if (!AccountManager.getInstance().isLogined()) {
            return;
        }
        NovelSyncDispatcher.login(new NovelLoginCallback(callback));
    }

    public static void refreshToken(TokenInvalidCallback callback) {
        handleTokenInvalid(callback);
    }

    public static List<NovelsBookshelfEntity> convertRemote(List<NovelsBookshelfModel> books) {
        List<NovelsBookshelfEntity> list = new ArrayList<>();
        if (books != null) {
            for (NovelsBookshelfModel book : books) {
                if (book != null && book.id != null) {
                    list.add(new NovelsBookshelfEntity(book));
                }
            }
        }
        return list;
    }

    public static List<NovelsBookshelfEntity> modelsToEntities(List<NovelsBookshelfModel> books) {
        return convertRemote(books);
    }

    public static List<NovelsBookshelfEntity> convertLocal(List<NovelsLocalStorageShelfModel> books) {
        List<NovelsBookshelfEntity> list = new ArrayList<>();
        if (books != null) {
            for (NovelsLocalStorageShelfModel book : books) {
                if (book != null && book.id != null) {
                    list.add(new NovelsBookshelfEntity(book));
                }
            }
        }
        return list;
    }

    public static List<NovelsBookshelfEntity> localModelsToEntities(List<NovelsLocalStorageShelfModel> books) {
        return convertLocal(books);
    }

    /** The address of a novel avatar from its path on the novel server. */
    public static String buildAvatarUrl(String avatarPath) {
        if (TextUtils.isEmpty(avatarPath) || avatarPath.startsWith("http")) {
            return avatarPath;
        }
        return AVATAR_HOST + avatarPath;
    }

    /** Whether the home page has merged the shelf since the app started. */
    public static boolean isSynced() {
        return synced;
    }

    public static void markSynced() {
        synced = true;
    }

    private static class NovelLoginCallback extends JsonCallback<NovelsAccountModel> {
        private final TokenInvalidCallback callback;

        NovelLoginCallback(TokenInvalidCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Response<NovelsAccountModel> response) {
            NovelsAccountModel account = response.body();
            if (account == null || !account.ok || TextUtils.isEmpty(account.token)) {
                return;
            }
            AccountManager.getInstance().saveNovelsAccount(account);
            if (callback != null) {
                callback.onTokenInvalid();
                callback.onTokenRefreshed();
            } else {
                BusProvider.getInstance().post(new NovelAccountEvent(0));
            }
        }
    }
}
