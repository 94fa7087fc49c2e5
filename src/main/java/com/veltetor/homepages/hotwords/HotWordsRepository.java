/*
 * Wraps the hot-word table behind HotWordsManager. Queries return unsearched words for a type,
 * with 0 for the search box and 1 for the notification bar, and the update methods mark words as
 * displayed or searched. replaceHotWords, called from the fetch callback, wipes the table and
 * refills it from the server model while carrying over the statistics titles. Before that, it
 * resets statistics when the day has changed since the stored switch time.
 */
package com.veltetor.homepages.hotwords;

import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.homepages.hotwords.db.HotWordsManager;
import com.veltetor.homepages.hotwords.model.HotWordsDataModel;
import com.veltetor.utils.eventmodel.DateUtils;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class HotWordsRepository {

    /**
     * Returns null when nothing unsearched is left for the type. The manager is asked for a limit
     * of 1.
     */
    public static HotWordsEntity getTopHotWord(int type) {
        List<HotWordsEntity> entitys = queryHotWords(type, 1);
        if (entitys == null || entitys.isEmpty()) {
            return null;
        }
        return entitys.get(0);
    }

    public static List<HotWordsEntity> queryHotWords(int type, int limit) {
        return HotWordsManager.getInstance().queryUnsearched(type, limit);
    }

    public static HotWordsEntity getHotWordById(long id) {
        return HotWordsManager.getInstance().findById(id);
    }

    public static void updateHotWord(HotWordsEntity entity) {
        HotWordsManager.getInstance().markDisplayed(entity);
    }

    public static void saveHotWord(HotWordsEntity entity) {
        HotWordsManager.getInstance().markSearched(entity);
    }

    /**
     * 刷新热词
     */
    static void replaceHotWords(HotWordsDataModel model) {
        if (model == null) {
            return;
        }
        // The day check runs first, so any reset by resetStatistics happens before the statistics
        // titles are captured and passed to convert.
        resetIfNewDay();
        /**
         * 暂存统计内容，然后删除，重新插入。
         */
        Set<String> statisticsSet = HotWordsManager.getInstance().getStatisticsTitles();
        HotWordsManager.getInstance().clearAll();

        // Each section is inserted only when it is present with status 1. A section with any other
        // status leaves its type empty after the clear.
        if (model.search != null && model.search.status == 1) {
            List<HotWordsEntity> list = model.search.convert(0, statisticsSet);
            HotWordsManager.getInstance().insertAll(list);
        }

        if (model.notificationBar != null && model.notificationBar.status == 1) {
            List<HotWordsEntity> list = model.notificationBar.convert(1, statisticsSet);
            HotWordsManager.getInstance().insertAll(list);
        }

    }

    /**
     * -1 means no time has been stored. On that first call the current time is written, but the
     * comparison still uses -1, an instant at the epoch, which is not the same day as now. So the
     * first call also stores the time again and resets statistics.
     */
    private static void resetIfNewDay() {
        long lastTime = PreferenceUtils.getLong(Browser.getApplication(), "last_switch_timestamp", -1L);
        long curTime = System.currentTimeMillis();
        if (lastTime == -1) {
            PreferenceUtils.putLong(Browser.getApplication(), "last_switch_timestamp", curTime);
        }
        if (!DateUtils.isSameDay(new Date(lastTime), new Date(curTime))) {
            PreferenceUtils.putLong(Browser.getApplication(), "last_switch_timestamp", System.currentTimeMillis());
            HotWordsManager.getInstance().resetStatistics();
        }
    }
}
