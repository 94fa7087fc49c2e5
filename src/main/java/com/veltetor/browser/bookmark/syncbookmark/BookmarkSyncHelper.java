package com.veltetor.browser.bookmark.syncbookmark;

import com.veltetor.browser.bookmark.BookmarkItem;

import java.util.Iterator;
import java.util.List;

/**
 * Rules shared by the bookmark lists.
 */
public class BookmarkSyncHelper {

    /**
     * Drops empty rows and the saved news ("news_collect"), which have their own list.
     */
    public static void filterBookmarks(List<BookmarkItem> bookmarks) {
        if (bookmarks == null) return;
        Iterator<BookmarkItem> iterator = bookmarks.iterator();
        while (iterator.hasNext()) {
            BookmarkItem item = iterator.next();
            if (item == null || "news_collect".equals(item.getCategory())) {
                iterator.remove();
            }
        }
    }
}
