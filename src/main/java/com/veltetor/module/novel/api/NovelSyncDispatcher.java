package com.veltetor.module.novel.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.network.http.HttpClient;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.database.BookshelfDao;
import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;
import com.veltetor.utils.ApiClient;

import java.util.List;

/**
 * Client of the novel server's bookshelf calls. Each call but login carries the novel login
 * token; an expired token is answered with code TOKEN_INVALID.
 */
public class NovelSyncDispatcher {

    private static final String HOST = "http://novel-api.example/V10/novelInfo/";

    /** Logs the signed-in account in to the novel server; the answer is the novel account. */
    public static void login(AbsCallback callback) {
        HttpClient.request(HOST + "login", ApiClient.getUserCommonParams(), callback);
    }

    /** The server's bookshelf. */
    public static void sync(AbsCallback callback) {
        HttpClient.request(HOST + "bookshelf", tokenParams(), callback);
    }

    public static void fetchBookshelf(AbsCallback callback) {
        sync(callback);
    }

    /**
     * Sends the local shelf after a login; the server keeps the union and answers with the
     * whole shelf.
     */
    public static void loginUpdate(AbsCallback callback) {
        HttpParams params = tokenParams();
        params.put("books", toJson(BookshelfDao.getInstance().getAll()));
        HttpClient.request(HOST + "bookshelfLoginUpdate", params, callback);
    }

    public static void uploadBookshelf(AbsCallback callback) {
        loginUpdate(callback);
    }

    /** Removes the books from the server's bookshelf. */
    public static void upload(List<NovelsBookshelfEntity> removedBooks, AbsCallback callback) {
        HttpParams params = tokenParams();
        StringBuilder ids = new StringBuilder();
        if (removedBooks != null) {
            for (NovelsBookshelfEntity book : removedBooks) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(book.getId());
            }
        }
        params.put("books", ids.toString());
        HttpClient.request(HOST + "bookshelfDelete", params, callback);
    }

    private static HttpParams tokenParams() {
        HttpParams params = ApiClient.getUserCommonParams();
        String token = AccountManager.getInstance().getNovelsToken();
        params.put("token", token == null ? "" : token);
        return params;
    }

    private static String toJson(List<NovelsBookshelfEntity> books) {
        JSONArray array = new JSONArray();
        for (NovelsBookshelfEntity book : books) {
            JSONObject item = new JSONObject();
            item.put("_id", book.getId());
            item.put("order", book.order);
            item.put("user_updated", book.user_updated);
            array.add(item);
        }
        return array.toJSONString();
    }
}
