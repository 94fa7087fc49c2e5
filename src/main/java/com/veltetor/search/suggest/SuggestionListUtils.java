/*
 * Gathers local suggestions for a typed keyword. History entries are read only when the keyword
 * looks like a URL, and bookmarks are read in every case, each with a limit of two rows. Rows that
 * match the keyword are appended to the caller's lists. Bookmarks come from the browser content
 * provider through a LIKE query narrowed by account, category and parent, and are sorted by parent
 * descending.
 */
package com.veltetor.search.suggest;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.database.HistoryDatabase;
import com.veltetor.provider.BrowserProvider2;
import com.veltetor.search.suggest.model.SuggestItemModel;
import com.veltetor.webframe.WebUrlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuggestionListUtils {
    /**
     * Results are appended to the given lists without clearing them; null or blank input leaves
     * both lists unchanged.
     */
    public static void loadSuggestions(CharSequence charSequence, int maxResults, @NonNull List<SuggestItemModel> urlList, @NonNull List<SuggestItemModel> bookMarkList) {
        String keyword;
        if (charSequence == null || TextUtils.isEmpty(charSequence.toString().trim())) {
            return;
        }
        keyword = charSequence.toString().trim();
        // history
        boolean isUrl = WebUrlUtils.isUrl(keyword);
        // History is consulted only for URL-like keywords, so plain words reach only the bookmark
        // query.
        if (isUrl && urlList != null) {
            List<SuggestItemModel> historyList = HistoryDatabase.getInstance().queryHistory(keyword, 2);
            filterByKeyword(keyword, historyList, urlList, maxResults);
        }
        if (bookMarkList != null) {
            List<SuggestItemModel> bookmarks = BookmarkQuery.queryBookmarks(Browser.getApplication(), keyword, 2);
            filterByKeyword(keyword, bookmarks, bookMarkList, maxResults);
        }
    }


    /**
     * Scans at most limit entries of source and skips null entries. An entry is kept when its
     * htmlTitle contains the keyword, or otherwise when the url check passes. With limit 5 and two
     * source rows, both rows are checked.
     */
    private static void filterByKeyword(CharSequence keyword, List<SuggestItemModel> source, List<SuggestItemModel> target, int limit) {
        if (source == null || target == null) {
            return;
        }
        int count = Math.min(source.size(), limit);
        for (int i = 0; i < count; i++) {
            if (source.get(i) != null) {
                if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(source.get(i).htmlTitle) && source.get(i).htmlTitle.contains(keyword)) {
                    target.add(source.get(i));
                } else if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(source.get(i).url) || WebUrlUtils.simplifyUrl(source.get(i).url).contains(keyword)) {
                    target.add(source.get(i));
                }
            }
        }
    }


    /**
     * Reads bookmark rows from the browser provider and turns the rows flagged as bookmarks into
     * suggestion items.
     */
    private static class BookmarkQuery {
        private static final String[] projection = {"title",
                "url", "bookmark",
                "parent"
        };

        private static List<SuggestItemModel> queryBookmarks(Context context, String keyword, int limit) {
            List<SuggestItemModel> bookmarks = new ArrayList<>();
            // A null context, empty keyword or zero limit returns an empty list without querying;
            // a negative limit queries with no row cap.
            if (context == null || TextUtils.isEmpty(keyword) || limit == 0) {
                return bookmarks;
            }
            // 通过keyword进行过滤
            String trimmed = '%' + keyword + '%';
            String[] selectionArgs = null;
            String selection = null;
            if (keyword.startsWith("http") || keyword.startsWith("file")) {
                selection = "url LIKE ?";
                selectionArgs = new String[]{trimmed};
            } else {
                String n = "http://";
                String n3 = "http://www.";
                String n4 = "https://";
                String n5 = "https://m.";
                selection = "(url LIKE ? OR url LIKE ? OR url LIKE ? OR "
                        + "url LIKE ? OR url LIKE ? OR url LIKE ? OR "
                        + "title LIKE ?)";
                selectionArgs = new String[]{n + trimmed, n3 + trimmed, "http://3g." + trimmed, "http://m." + trimmed, n4 + trimmed, n5 + trimmed, trimmed};
            }
            Uri uri = BrowserProvider2.BookmarksContract.contentUri.buildUpon().build();
            if (limit > 0) {
                // The row cap reaches the provider as a limit query parameter.
                uri = uri.buildUpon().appendQueryParameter("limit", limit + "").build();
            }
            String account = com.veltetor.account.manager.AccountManager.getInstance().getUsername();
            if (TextUtils.isEmpty(account)) {
                account = "";
            }

            String refreshAccountString = "";
            // A non-empty account other than the literal value adds a third account alternative.
            // Its value is appended as the last selection argument, which keeps placeholders and
            // arguments in step. Otherwise only a null account or that literal matches.
            if (!TextUtils.isEmpty(account)) {
                if (!TextUtils.equals("2345", account)) {
                    refreshAccountString = " AND (" + " account IS NULL OR account LIKE '2345' OR account LIKE ?" + ")";
                    // the account is bound as an argument after the keyword arguments
                    selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
                    selectionArgs[selectionArgs.length - 1] = account;
                } else {
                    refreshAccountString = " AND ( account IS NULL OR account LIKE '2345')";
                }

            } else {
                refreshAccountString = " AND ( account IS NULL OR account LIKE '2345')";
            }
            String selectSql = selection + refreshAccountString + " AND (category is null OR category != 'news_collect')";
            Cursor cursor = null;
            try {
                // Rows with parent 0 are excluded, and the rest are ordered by parent descending.
                selectSql += " AND (parent != 0)";
                cursor = context.getContentResolver().query(uri, projection, selectSql, keyword != null ? selectionArgs : null,
                        "parent desc");
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            String title = cursor.getString(0);
                            String url = cursor.getString(1);
                            // Only rows whose bookmark column is 1 become items, each with type 1.
                            boolean isBookmark = cursor.getInt(2) == 1;
                            if (isBookmark) {
                                bookmarks.add(new SuggestItemModel(resolveTitle(title, url), url, 1));
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                // A query failure is swallowed, so any items read before it are still returned.
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return bookmarks;
        }


        private static String resolveTitle(String title, String url) {
            // Blank or whitespace-only titles are replaced by a title derived from the url.
            if (TextUtils.isEmpty(title) || TextUtils.getTrimmedLength(title) == 0) {
                title = WebUrlUtils.urlToTitle(url);
            }
            return title;
        }
    }

}
