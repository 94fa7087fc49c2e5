package com.veltetor.search.suggest.report;

import android.text.TextUtils;

import com.veltetor.base.utils.LogUtils;
import com.veltetor.search.suggest.model.AssociationNewsItemModel;

import java.util.List;

/**
 * Exposure and click reports of the suggestion list. The analytics service that takes them is not
 * part of this app, so each report is written to the log with the item's data box.
 */
public class SuggestReporter {
    private static final String TAG = "SuggestReporter";

    public static void report(String url) {
        if (TextUtils.isEmpty(url)) return;
        LogUtils.d(TAG, "search: " + url);
    }

    public static void reportItem(AssociationNewsItemModel item, String keyword, String showcon, String from,
                                  int order, int globalOrder) {
        if (item == null) return;
        LogUtils.d(TAG, "show " + showcon + "/" + from + " [" + keyword + "] " + item.newsId + " " + order + "/"
                + globalOrder + " " + item.dataBox);
    }

    public static void reportItems(List<AssociationNewsItemModel> items, String keyword, String showcon,
                                   String type, String from) {
        if (items == null) return;
        for (AssociationNewsItemModel item : items) {
            if (item != null) {
                reportItem(item, keyword, showcon, type + from, item.order - 1, item.order - 1);
            }
        }
    }

    public static void reportClick(AssociationNewsItemModel item, String keyword, String showcon, String from,
                                   int order, int globalOrder) {
        if (item == null) return;
        LogUtils.d(TAG, "click " + showcon + "/" + from + " [" + keyword + "] " + item.newsId + " " + order + "/"
                + globalOrder + " " + item.dataBox);
    }
}
