/*
 * Reports exposure of search suggestion news items: reportVisibleItems and reportListExposure wait
 * one second on a Handler, work out which rows are at least half visible and pass those items to
 * SuggestReporter, while reportSingleItem reports one refreshed row at once.
 * getVisibleHeightPercent and getVisibleWidthPercent measure how much of a row view is on screen,
 * and getVisibleItemOffset uses the same half-visible rule. An exception inside a report is
 * printed and ends that report.
 */
package com.veltetor.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AbsListView;

import com.veltetor.base.utils.CollectionUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.search.suggest.SuggestionListAdapter;
import com.veltetor.search.suggest.model.AssociationNewsItemModel;
import com.veltetor.search.suggest.model.AssociationNewsShowModel;
import com.veltetor.search.suggest.model.SuggestInfo;
import com.veltetor.search.suggest.model.SuggestItemModel;
import com.veltetor.search.suggest.report.SuggestReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索建议列表上报曝光数据
 */
public class ExposureReporter {

    //来自联想词的上报
    private static final String ASSOCICATION_FROM_SUGGEST = "1";

    /**
     * 基于 RecyclerView
     *
     * @param handler       Handler 对象，传 null 时自动生成
     * @param layoutManager LinearLayoutManager 对象
     * @param newsResultArr 新闻数据列表
     * @param keyword       关键词
     * @param showcon       展示类型
     * @param from          来源
     */
    public static void reportVisibleItems(Handler handler, final LinearLayoutManager layoutManager,
                                          final List<AssociationNewsItemModel> newsResultArr,
                                          final String keyword, final String showcon, final String from) {
        // An empty or null list returns before anything is posted.
        if (newsResultArr == null || newsResultArr.size() <= 0)
            return;
        (handler == null ? new Handler() : handler).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int firstPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();

                    LogUtils.d("ReportDataUtils", "before: start = " + firstPosition + ", end = " + lastPosition);

                    if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                        int firstItemHeightOffset = getVisibleHeightPercent(layoutManager.findViewByPosition(firstPosition));
                        // A first row less than half visible is dropped by moving firstPosition to
                        // the next row.
                        if (firstItemHeightOffset < 50) firstPosition++;
                        int lastItemHeightOffset = getVisibleHeightPercent(layoutManager.findViewByPosition(lastPosition));
                        // lastPosition becomes the exclusive end of subList: a last row at least
                        // half visible is kept by moving the end past it, otherwise the end stays
                        // on it and it is dropped. For example first 2 at 30% and last 7 at 80%
                        // give items 3 to 7.
                        if (lastItemHeightOffset >= 50) lastPosition++;
                    } else if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                        //水平方向按可见宽度判断
                        int firstItemWidthOffset = getVisibleWidthPercent(layoutManager.findViewByPosition(firstPosition));
                        if (firstItemWidthOffset < 50) firstPosition++;
                        int lastItemWidthOffset = getVisibleWidthPercent(layoutManager.findViewByPosition(lastPosition));
                        if (lastItemWidthOffset >= 50) lastPosition++;
                    } else return;

                    // Clamps the end so subList never runs past newsResultArr.
                    if (lastPosition > newsResultArr.size()) lastPosition = newsResultArr.size();
                    LogUtils.d("ReportDataUtils", "after: start = " + firstPosition + ", end = " + lastPosition);
                    // An out-of-range index here throws and is caught below, so nothing is
                    // reported for that pass.
                    SuggestReporter.reportItems(newsResultArr.subList(firstPosition, lastPosition), keyword, showcon, "1", from);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * 子项刷新
     *
     * @param listView     列表控件
     * @param refreshIndex 被刷新的 item 位置
     */
    public static void reportSingleItem(AbsListView listView, final int refreshIndex) {
        if (listView == null) return;
        final AbsListView finalAbsListView = listView;

        try {
            final int firstVisiblePosition = finalAbsListView.getFirstVisiblePosition();
            if (finalAbsListView.getAdapter() instanceof SuggestionListAdapter) {
                SuggestionListAdapter adapter = (SuggestionListAdapter) finalAbsListView.getAdapter();
                SuggestInfo item = adapter.getItemAt(refreshIndex);
                if (!(item instanceof SuggestItemModel)) return;
                AssociationNewsShowModel model = ((SuggestItemModel) item).getNewsShowModel();
                if (model == null) return;

                AssociationNewsItemModel newsItem = model.basicShowItem;
                if (newsItem == null) return;

                int order;
                // When the first visible row is of type 11 the order is the refreshed row's offset
                // from it, for example refreshIndex 5 with first visible 3 gives 2; otherwise it
                // is the item's own order minus one.
                if (adapter.getItemAt(firstVisiblePosition).getType() == 11) {
                    order = refreshIndex - firstVisiblePosition;
                } else {
                    order = newsItem.order - 1;
                }
                // Both the computed order and the item's own order minus one are sent.
                SuggestReporter.reportItem(newsItem, adapter.getKeywordString(), "one_mini",
                        ASSOCICATION_FROM_SUGGEST, order, newsItem.order - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 基于 ListView
     *
     * @param handler  Handler 对象，传 null 时自动生成
     * @param listView ListView 对象
     * @param from     联想词类型
     */
    public static void  reportListExposure(Handler handler, final AbsListView listView, final String from) {
        if (listView == null) return;
        (handler == null ? new Handler() : handler).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    int lastVisiblePosition = listView.getLastVisiblePosition();
                    LogUtils.d("ReportDataUtils", "before:start=" + firstVisiblePosition + ", end=" + lastVisiblePosition);
                    if (listView.getAdapter() instanceof SuggestionListAdapter) {
                        SuggestionListAdapter adapter = (SuggestionListAdapter) listView.getAdapter();
                        // An adapter with no items reports nothing.
                        if (CollectionUtils.isEmpty(adapter.getItems())) return;
                        int startPosition = firstVisiblePosition;
                        // getChildAt counts from the first visible row, so child 0 is the first
                        // visible row and child last minus first is the last one; the half-visible
                        // rule then sets the start and the exclusive end.
                        if (getVisibleHeightPercent(listView.getChildAt(0)) < 50)
                            startPosition++;
                        if (getVisibleHeightPercent(listView.getChildAt(lastVisiblePosition - firstVisiblePosition)) >= 50)
                            lastVisiblePosition++;
                        LogUtils.d("ReportDataUtils", "after:start=" + startPosition + ", end=" + lastVisiblePosition);
                        List<SuggestInfo> visiableItemList = adapter.getItems().subList(startPosition, lastVisiblePosition);
                        List<AssociationNewsItemModel> newsVisiableItemList = new ArrayList<>();
                        for (SuggestInfo suggestInfo : visiableItemList) {
                            // Only type 11 rows holding a news model are reported; other rows in
                            // the range are skipped.
                            if (suggestInfo instanceof SuggestItemModel && suggestInfo.getType() == 11) {
                                AssociationNewsShowModel model = ((SuggestItemModel) suggestInfo).getNewsShowModel();
                                if (model != null) newsVisiableItemList.add(model.basicShowItem);
                            }
                        }
                        SuggestReporter.reportItems(newsVisiableItemList, adapter.getKeywordString(), "one_mini", "1", from);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * Returns position counted from the first row that is at least half visible, or 0 with no
     * layout manager; for example first visible 4 shown at 40% moves to 5, so position 7 gives 2.
     * With neither orientation offV stays 0, which also skips the first row.
     */
    public static int getVisibleItemOffset(LinearLayoutManager layoutManager, int position) {
        if (layoutManager == null) return 0;
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int offV = 0;
        View view = layoutManager.findViewByPosition(firstVisibleItemPosition);
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL)
            offV = getVisibleHeightPercent(view);
        else if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL)
            offV = getVisibleWidthPercent(view);

        if (offV < 50) firstVisibleItemPosition++;
        return position - firstVisibleItemPosition;
    }

    /**
     * 控件可见高度
     *
     * @param view
     * @return int 为0代表完全不可见;
     * 为100代表完全可见;
     * 大于0小于100代表可见部分所占百分比
     */
    public static int getVisibleHeightPercent(View view) {
        if (view == null) return 0;
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        int vh = view.getHeight();
        int vr = 100;

        // A top clipped by the window gives the share below the clip and a clipped bottom the
        // share above it; for a 200 px row, top 50 gives 75 and bottom 60 gives 30. Any other rect
        // keeps 100.
        if (rect.top != 0 || rect.bottom != vh)
            //判断是窗口上方溢出还是下方溢出
            if (rect.top > 0)
                vr = (vh - rect.top) * 100 / vh;
            else if (rect.bottom > 0 && rect.bottom < vh)
                vr = rect.bottom * 100 / vh;
        return vr;
    }

    /**
     * 控件可见宽度
     *
     * @param view nullable
     * @return 为0代表完全不可见;
     * 为100代表完全可见;
     * 大于0小于100代表可见部分所占百分比
     */
    public static int getVisibleWidthPercent(View view) {
        // Null counts as fully hidden, so callers drop a row whose view is not found.
        if (view == null) return 0;
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        int vw = view.getWidth();
        int vr = 100;

        // Same rule across the width: a 300 px wide view with left 0 and right 150 gives 50.
        if (rect.left != 0 || rect.right != vw) {
            if (rect.left > 0) vr = (vw - rect.left) * 100 / vw;
            else if (rect.right > 0 && rect.right < vw) vr = rect.right * 100 / vw;
        }
        return vr;
    }
}
