/*
 * Gathers search suggestions for the current keyword from a third-party word service, an encrypted
 * association request and local history, keeps each kind in its own keyword-tagged cache, and
 * tells a listener when a fresh set is ready. Third-party words are parked in a pending cache. The
 * association response, or its timeout, drives one delivery pass that clears the caches, reloads
 * history, stores app, news, video, site and suggestion results, and promotes the parked words
 * only when the association gave none. Callbacks hold the manager weakly and drop any result whose
 * keyword no longer matches the one last given to setKeyword. collectSuggestions reads the caches
 * under the same lock the writers use.
 */
package com.veltetor.search.suggest;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.security.SecBrowser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.CollectionUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.qqstore.QQStoreApi;
import com.veltetor.search.suggest.model.AssociationItem;
import com.veltetor.search.suggest.model.AssociationModel;
import com.veltetor.search.suggest.model.AssociationNewsItemModel;
import com.veltetor.search.suggest.model.AssociationNewsShowModel;
import com.veltetor.search.suggest.model.AssociationUrl;
import com.veltetor.search.suggest.model.AssociationVideoShowModel;
import com.veltetor.search.suggest.model.Suggest360MobileModel;
import com.veltetor.search.suggest.model.Suggest360PCModel;
import com.veltetor.search.suggest.model.SuggestBaiduModel;
import com.veltetor.search.suggest.model.SuggestItemModel;
import com.veltetor.search.suggest.model.SuggestResult;
import com.veltetor.utils.ApiClient;
import com.veltetor.utils.ReadedUtils;
import com.veltetor.utils.SystemInfo;
import com.network.http.HttpClient;
import com.network.http.callback.JsonCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索建议，数据管理类
 */
public class SuggestManager {

    /**
     * Source type passed to local history loading in updateLocalCache; requestSuggest reads its
     * own source type from SuggestConfig instead of this field.
     */
    private int sourceType;

    /**
     * Extra data from the last accepted association response, reset with the other caches;
     * getSdkInfo reads it.
     */
    private volatile AssociationModel.Data.Extra extra;

    /**
     * 当前输入的关键字
     */
    private String keyword;

    /**
     * 第三方搜索建议数据，缓存
     */
    private volatile CachedResult<SuggestItemModel> pendingBaiduCache;

    /**
     * History entries loaded by updateLocalCache for the delivered keyword; the list may be empty,
     * which isCacheEmpty treats the same as no cache.
     */
    private volatile CachedResult<SuggestItemModel> historyCache;

    /**
     * Second list filled by the same local history load.
     */
    private volatile CachedResult<SuggestItemModel> historyWordsCache;

    /**
     * 联想里面站点数据，缓存
     */
    private volatile CachedResult<SuggestItemModel> siteCache;


    /**
     * 联想里面联想关键字数据，缓存
     */
    private volatile CachedResult<SuggestItemModel> suggestionCache;

    /**
     * 联想里面应用数据，缓存
     */
    private volatile CachedResult<SuggestItemModel> appCache;

    /**
     * 联想里面新闻数据，缓存
     */
    private volatile CachedResult<SuggestItemModel> newsCache;
    /**
     * 联想里面新闻数据，缓存
     */
    private volatile CachedResult<AssociationNewsItemModel> newsRawCache;

    /**
     * 联想里面视频数据，缓存
     */
    private volatile CachedResult<SuggestItemModel> videoCache;

    /**
     * 联想里面视频数据，缓存
     */
    private volatile CachedResult<AssociationNewsItemModel> videoRawCache;

    /**
     * Guards the writes that replace cache references and the snapshot taken in
     * collectSuggestions; in this class a cache object is replaced whole rather than changed in
     * place.
     */
    private final Object cacheLock = new Object();

    /**
     * Main-looper handler that runs association timeouts; release removes its pending callbacks
     * and sets it to null.
     */
    private Handler handler;

    /**
     * Notified after each association delivery pass, whether or not any suggestions survived it.
     */
    private SuggestListener listener;

    /**
     * Must hold the typed keyword before responses arrive: every callback path compares its own
     * keyword with this value and discards the result on a mismatch.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Timeouts are posted to the main looper, so onTimeout runs on the main thread.
     */
    public SuggestManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 请求搜索建议数据
     *
     * @param keyword 关键字
     */
    protected void requestSuggest(String keyword) {
        // The provider is chosen from configuration on each call; codes 1 to 3 use the configured
        // base URL, and any other code falls back to the fixed endpoint in the default branch.
        int sourceType = SuggestConfig.getSourceType();
        String baseUrl = SuggestConfig.getBaseUrl();
        switch (sourceType) {
            case 1:
                requestBaidu(baseUrl, keyword);
                break;

            case 2:
                request360Mobile(baseUrl, keyword);
                break;

            case 3:
                request360Pc(baseUrl, keyword);
                break;

            default:    //默认百度第三方搜索建议服务
                requestBaidu("http://suggestion.baidu.com/su", keyword);
                break;
        }
    }

    private void request360Mobile(String baseUrl, String keyword) {
        // Cancelling by the shared tag first drops any earlier third-party word request, so only
        // the latest keyword's request is kept.
        HttpClient.cancelByTag("ThirdWords");
        HttpParams params = new HttpParams();
        params.put("word", keyword);
        // The callback holds this manager weakly; its words go to the pending cache, not straight
        // into the visible suggestion cache.
        HttpClient.requestByTag("ThirdWords",
                baseUrl, params, new Mobile360Callback(this));
        StatsReporter.onEvent(new String[]{"searchhot_request_360mobile"});
    }

    /**
     * Same flow as request360Mobile with extra encoding and format parameters; the reply's words
     * are cached with type code 9.
     */
    private void request360Pc(String baseUrl, String keyword) {
        HttpClient.cancelByTag("ThirdWords");
        HttpParams params = new HttpParams();
        params.put("word", keyword);
        params.put("encodein", "utf-8");
        params.put("encodeout", "utf-8");
        params.put("", "json");
        params.put("format", "json");
        HttpClient.requestByTag("ThirdWords",
                baseUrl, params, new Pc360Callback(this));
        StatsReporter.onEvent(new String[]{"searchhot_request_360pc"});
    }

    /**
     * Sends the keyword with the opensearch action; BaiduSuggestCallback parses the text reply and
     * caches its words with type code 4.
     */
    private void requestBaidu(String baseUrl, String keyword) {
        HttpClient.cancelByTag("ThirdWords");
        HttpParams params = new HttpParams();
        params.put("", keyword);
        params.put("action", "opensearch");
        params.put("", "utf-8");
        HttpClient.requestByTag("ThirdWords",
                baseUrl, params, new BaiduSuggestCallback(this));
        StatsReporter.onEvent(new String[]{"searchhot_request_baidu"});
    }

    /**
     * Starts the association request for keyword and arms a timeout; the result is applied by
     * AssociationCallback.deliverResult, the only place in this class where the display caches are
     * rebuilt.
     */
    protected void fetchAssociation(String keyword) {
        // Drops any association request still running for an earlier keyword.
        HttpClient.cancelByTag("AllAssociation");
        HttpParams params = ApiClient.getCommonParams();

        String encryptData = encryptQuery(keyword);
        // With no encrypted payload or no common parameters, no request is sent and no timeout is
        // posted, so no delivery pass runs for this keyword.
        if (TextUtils.isEmpty(encryptData) || params == null) {
            return;
        }
        params.put("data", encryptData);
        params.put(QQStoreApi.buildSearchSuggestParams(keyword));
        LogUtils.i("AssociationDataProcessor", "fetchAssociationData, keyword: " + keyword);
        AssociationCallback callback = new AssociationCallback(keyword, this);
        // The configured cache seconds serve both as the response cache time here and, times 1000,
        // as the give-up delay below; for example 3 seconds gives a 3000 ms timeout.
        HttpClient.requestWithCacheTime("http://api.example/V30/association/index", params, callback, "AllAssociation", SuggestConfig.getCacheSeconds());
        // 超时后按无结果处理
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the timeout fires before the request finishes, onTimeout marks the callback
                // so a late success is thrown away, and delivers an empty association result so
                // history and parked third-party words can still show.
                if (null != callback) {
                    callback.onTimeout();
                }
            }
        }, SuggestConfig.getCacheSeconds() * 1000);
    }

    /**
     * Packs the query and whatever account and device identifiers are available into a JSON object
     * and passes its text to SecBrowser.encryptAES with the application; returns null for an empty
     * keyword or when building or encrypting throws.
     */
    private static String encryptQuery(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }

        String data = null;
        try {
            JSONObject jsonObject = new JSONObject();

            String passId = AccountManager.getInstance().getPassid();
            // Each identifier is added only when non-empty, so the JSON may carry just the query.
            if (!TextUtils.isEmpty(passId)) {
                jsonObject.put("passid", passId);
            }
            if (!TextUtils.isEmpty(SystemInfo.getImei())) {
                jsonObject.put("commonImei", SystemInfo.getImei());
            }
            if (!TextUtils.isEmpty(SystemInfo.getDeviceId())) {
                jsonObject.put("commonUid", SystemInfo.getDeviceId());
            }
            if (!TextUtils.isEmpty(keyword)) {
                jsonObject.put("query", keyword);
            }

            data = SecBrowser.encryptAES(Browser.getApplication(), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Parses a reply shaped as a query followed by an array of words; for example
     * ["ab",["abc","","abd"]] gives q "ab" and s [abc, abd], since empty strings are dropped.
     * Returns null for empty input, fewer than two elements, or any parse error, because the model
     * is created only after parsing succeeds.
     */
    private SuggestBaiduModel parseBaiduResponse(String responseJson) {
        SuggestBaiduModel model = null;
        if (TextUtils.isEmpty(responseJson)) {
            return model;
        }
        try {
            String q = "";
            List<String> s = null;
            JSONArray rootJsonArray = new JSONArray(responseJson);
            if (rootJsonArray.length() >= 2) {
                if (rootJsonArray.get(0) == null || rootJsonArray.get(1) == null) {
                    return null;
                }

                q = rootJsonArray.get(0).toString();
                s = new ArrayList<>();
                // The second element is re-parsed from its string form; if it is not an array this
                // throws and the method returns null.
                JSONArray rootS = new JSONArray(rootJsonArray.get(1).toString());
                for (int i = 0; i < rootS.length(); i++) {
                    if (rootS.get(i) != null) {
                        String value = rootS.get(i).toString();
                        if (!TextUtils.isEmpty(value)) {
                            s.add(value);
                        }
                    }
                }
            } else {
                return null;
            }
            model = new SuggestBaiduModel();
            model.q = q;
            model.s = s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Turns a third-party result into items of the given type code and parks them in
     * pendingBaiduCache rather than suggestionCache; promotePendingSuggest later decides whether
     * they are shown. Empty strings are skipped, and a result with no usable words leaves the
     * pending cache unchanged.
     */
    private boolean cacheSuggestWords(SuggestResult result, int resultType) {
        if (result == null) {
            return false;
        }

        String keyword = result.getQueryWord();
        List<String> suggests = result.getSuggestWords();
        if (suggests == null || suggests.isEmpty()) {
            return false;
        }

        ArrayList<SuggestItemModel> items = new ArrayList<>();
        for (String suggestion : suggests) {
            if (!TextUtils.isEmpty(suggestion)) {
                SuggestItemModel item = new SuggestItemModel(suggestion, null, resultType);
                items.add(item);
            }
        }
        if (items.size() > 0) {
            // Replies for an earlier keyword are dropped here. clearCaches never touches the
            // pending cache, so words that arrive before the association delivery survive the
            // clear at the start of that pass.
            if (TextUtils.equals(keyword, this.keyword)) {
                synchronized (cacheLock) {
                    pendingBaiduCache = new CachedResult<SuggestItemModel>(keyword, items);
                }
            }
        }

        return false;
    }

    /**
     * Rebuilds the association caches from an accepted response; does nothing unless status is 1,
     * data exists and the echoed searchWord equals the requested keyword. Each category writes its
     * cache only when it produced items, so after the clear in deliverResult an empty category
     * stays null.
     */
    private void cacheAssociationResult(AssociationModel associationModel, String keyword) {
        if (associationModel == null || associationModel.status != 1 || associationModel.data == null) {
            return;
        }

        ArrayList<SuggestItemModel> appList = new ArrayList<>();
        ArrayList<SuggestItemModel> newsList = new ArrayList<>();
        ArrayList<SuggestItemModel> videoList = new ArrayList<>();
        ArrayList<SuggestItemModel> siteList = new ArrayList<>();
        ArrayList<SuggestItemModel> sugstionList = new ArrayList<>();
        ArrayList<String> adList = new ArrayList<>();

        String searchWord = associationModel.data.searchWord;
        // Rejecting a mismatched searchWord keeps a reply for another query from filling caches
        // tagged with this keyword.
        if (TextUtils.isEmpty(searchWord)
                || !TextUtils.equals(searchWord, keyword)) {
            return;
        }

        if (!CollectionUtils.isEmpty(associationModel.data.app)) {
            StatsReporter.onEvent(new String[]{"search_all_appear"});
            for (AssociationItem item : associationModel.data.app) {
                // Null or invalid app entries are skipped; appearance stats are sent for each app
                // that is kept.
                if (null != item && item.isValid()) {
                    appList.add(new SuggestItemModel(item));
                    StatsReporter.onEventValue("search_cate_appear", item.recomType);
                    StatsReporter.onEventValue("search_id_appear", String.valueOf(item
                            .id));
                    if (item.itemJump != null) {
                        StatsReporter.trackEvents(new String[]{
                        });
                    }
                }
            }
        }
        if (!CollectionUtils.isEmpty(appList)) {
            synchronized (cacheLock) {
                appCache = new CachedResult<>(searchWord, appList);
            }
        }

        AssociationModel.Data.AssociationNews news = associationModel.data.news;
        // The read list lets news items already opened be flagged so they can be shown as read.
        ArrayList<String> readedNews = ReadedUtils.getReadedNews();
        boolean hasReadedNews = !CollectionUtils.isEmpty(readedNews);
        if (null != news && !CollectionUtils.isEmpty(news.more)) {
            Iterator<AssociationNewsItemModel> iterator;

            StatsReporter.onEvent(new String[]{"search_getNews"});
            // showMore compares firstPageNum with the list size before the null and untitled items
            // are removed below.
            boolean showMore = news.firstPageNum < news.more.size();

            // Walks every item: invalid ones are removed from news.more itself, each valid one
            // gets its read flag, and only the first firstPageNum valid ones become display
            // entries. Example: firstPageNum 2 and more [A, null, B, C] give showMore true,
            // entries A (atFirst true) and B, and news.more left as [A, B, C].
            for (iterator = news.more.iterator(); iterator.hasNext(); ) {
                AssociationNewsItemModel newsItem = iterator.next();
                if (null == newsItem || TextUtils.isEmpty(newsItem.title)) {
                    iterator.remove();
                } else {
                    if (hasReadedNews && readedNews.contains(newsItem.newsId)) {
                        newsItem.readed = true;
                    }
                    // Once the first page is full, later items are kept out of the display entries
                    // but still get the read check and stay in the raw list; with firstPageNum 0
                    // the page is full at once and no news cache is written.
                    if (newsList.size() == news.firstPageNum) {
                        continue;
                    }
                    AssociationNewsShowModel showModel = new AssociationNewsShowModel();
                    showModel.showMore = showMore;
                    showModel.atFirst = newsList.isEmpty();
                    showModel.basicShowItem = newsItem;
                    newsList.add(new SuggestItemModel(showModel));
                }
            }

            if (!CollectionUtils.isEmpty(newsList)) {
                if (showMore) {
                    StatsReporter.onEvent(new String[]{"search_moreNews_show"});
                }
                synchronized (cacheLock) {
                    newsCache = new CachedResult<>(searchWord, newsList);
                    // The raw cache holds the whole filtered list, returned by getNewsCache, while
                    // newsCache holds only the first-page entries.
                    newsRawCache = new CachedResult<>(searchWord, news.more);
                }
            }
        }

        AssociationModel.Data.AssociationNews video = associationModel.data.video;
        ArrayList<String> readedVideos = ReadedUtils.getReadedVideos();
        boolean hasReadedVideos = !CollectionUtils.isEmpty(readedVideos);

        if (null != video && !CollectionUtils.isEmpty(video.more)) {

            StatsReporter.onEvent(new String[]{"search_getShortVideo"});
            Iterator<AssociationNewsItemModel> iterator;

            // Same filtering as for news: null or untitled videos are removed from video.more and
            // read ones are flagged, but all videos then go into a single display entry rather
            // than one entry each.
            for (iterator = video.more.iterator(); iterator.hasNext(); ) {
                AssociationNewsItemModel videoItem = iterator.next();
                if (null == videoItem || TextUtils.isEmpty(videoItem.title)) {
                    iterator.remove();
                } else {
                    if (hasReadedVideos && readedVideos.contains(videoItem.newsId)) {
                        videoItem.readed = true;
                    }
                }
            }

            // A firstPageNum of zero or less gives no video entry and no video caches. Otherwise
            // the entry shows the first min(firstPageNum, size) videos: with firstPageNum 3 and 5
            // videos it shows 3 and showMore is true; with 2 videos it shows both and showMore is
            // false.
            if (video.firstPageNum > 0) {
                AssociationVideoShowModel showModel = new AssociationVideoShowModel();
                int listSize = video.more.size();
                showModel.showMore = listSize > video.firstPageNum;
                int toIndex = video.firstPageNum > listSize ? listSize : video.firstPageNum;
                // subList is a view backed by video.more, not a copy, so video.more must not be
                // structurally changed while this entry is in use.
                showModel.basicShowList = video.more.subList(0, toIndex);
                videoList.add(new SuggestItemModel(showModel));
                if (showModel.showMore) {
                    //show more short video item entrance
                    StatsReporter.onEvent(new String[]{"search_moreShortVideo_show"});
                }
            }

            if (!CollectionUtils.isEmpty(videoList)) {
                synchronized (cacheLock) {
                    videoCache = new CachedResult<>(searchWord, videoList);
                    // CachedResult copies video.more into its own list, so the raw cache does not
                    // change with the response list.
                    videoRawCache = new CachedResult<>(searchWord, video.more);
                }
            }
        }

        if (!CollectionUtils.isEmpty(associationModel.data.sites)) {
            for (AssociationUrl associationUrl : associationModel.data.sites) {
                if (null != associationUrl && !TextUtils.isEmpty(associationUrl.title) && !TextUtils.isEmpty(associationUrl
                        .url)) {
                    // A site needs both a title and a URL; sites are stored with type code 6.
                    siteList.add(new SuggestItemModel(associationUrl.title, associationUrl.url, 6));
                }
            }
        }
        if (!CollectionUtils.isEmpty(siteList)) {
            synchronized (cacheLock) {
                siteCache = new CachedResult<>(searchWord, siteList);
            }
        }

        if (!CollectionUtils.isEmpty(associationModel.data.suggestion)) {
            StatsReporter.onEvent(new String[]{"searchhot_appear"});
            for (String suggestion : associationModel.data.suggestion) {
                if (!TextUtils.isEmpty(suggestion)) {
                    // Association suggestion words use type code 13, one of the codes
                    // isSpecialSuggestion accepts.
                    sugstionList.add(new SuggestItemModel(suggestion, null, 13));
                }
            }
        }
        if (!CollectionUtils.isEmpty(sugstionList)) {
            synchronized (cacheLock) {
                suggestionCache = new CachedResult<>(searchWord, sugstionList);
            }
        }

        // extra is replaced only when the response carries one; the clear at the start of the
        // delivery pass has already reset it.
        if (null != associationModel.data.extra) {
            synchronized (cacheLock) {
                extra = associationModel.data.extra;
            }
        }
    }

    /**
     * Moves parked third-party words into suggestionCache only when they were fetched for this
     * keyword and the association produced no suggestion words; the pending cache is emptied
     * either way, so parked words are used at most once.
     */
    private void promotePendingSuggest(String keyword) {
        if (pendingBaiduCache == null) {
            return;
        }

        if (TextUtils.equals(keyword, pendingBaiduCache.keyword)) {
            if (isCacheEmpty(suggestionCache)) {
                suggestionCache = pendingBaiduCache;
            }
        }
        pendingBaiduCache = null;
    }

    /**
     * True when the keyword is the current one and at least one of the seven display caches holds
     * items tagged with it; deliverResult clears everything when this is false.
     */
    private boolean hasCachedSuggestion(String keyword) {
        if (TextUtils.isEmpty(keyword) || !TextUtils.equals(keyword, this.keyword)) {
            return false;
        }

        synchronized (cacheLock) {
            if (!isCacheEmpty(appCache) && TextUtils.equals(keyword, appCache.keyword)) {
                return true;
            }
            if (!isCacheEmpty(newsCache) && TextUtils.equals(keyword, newsCache.keyword)) {
                return true;
            }
            if (!isCacheEmpty(videoCache) && TextUtils.equals(keyword, videoCache.keyword)) {
                return true;
            }
            if (!isCacheEmpty(siteCache) && TextUtils.equals(keyword, siteCache.keyword)) {
                return true;
            }
            if (!isCacheEmpty(suggestionCache) && TextUtils.equals(keyword, suggestionCache.keyword)) {
                return true;
            }
            if (!isCacheEmpty(historyCache) && TextUtils.equals(keyword, historyCache.keyword)) {
                return true;
            }
            if (!isCacheEmpty(historyWordsCache) && TextUtils.equals(keyword, historyWordsCache.keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the seven cache references under the lock, then appends their items outside it in a
     * fixed order: apps, news, video, history, sites, history words, suggestion words. That is the
     * order of items in the returned results; null or empty caches add nothing.
     */
    public SuggestionManager.SuggestionResults collectSuggestions(String keyword) {
        SuggestionManager.SuggestionResults results = new SuggestionManager.SuggestionResults();

        CachedResult<SuggestItemModel> appCache;
        CachedResult<SuggestItemModel> newsCache;
        CachedResult<SuggestItemModel> videoCache;
        CachedResult<SuggestItemModel> historyCache;
        CachedResult<SuggestItemModel> siteCache;
        CachedResult<SuggestItemModel> historyWordsCache;
        CachedResult<SuggestItemModel> suggestionCache;

        synchronized (cacheLock) {
            appCache = this.appCache;
            newsCache = this.newsCache;
            videoCache = this.videoCache;
            historyCache = this.historyCache;
            siteCache = this.siteCache;
            historyWordsCache = this.historyWordsCache;
            suggestionCache = this.suggestionCache;
        }

        appendSuggestions(appCache, keyword, results);
        appendSuggestions(newsCache, keyword, results);
        appendSuggestions(videoCache, keyword, results);
        appendSuggestions(historyCache, keyword, results);
        appendSuggestions(siteCache, keyword, results);
        appendSuggestions(historyWordsCache, keyword, results);
        appendSuggestions(suggestionCache, keyword, results);
        return results;
    }

    /**
     * Adds each item of the cache to results in list order; a null or empty cache, or null
     * results, adds nothing.
     */
    private void appendSuggestions(CachedResult<SuggestItemModel> cache, String keyword, SuggestionManager.SuggestionResults results) {
        if (cache == null || CollectionUtils.isEmpty(cache.items)) {
            return;
        }

        if (results == null) {
            return;
        }

        for (SuggestItemModel item : cache.items) {
            results.addItem(item);
        }
    }

    /**
     * Loads local history for keyword and the current sourceType into two lists and stores both
     * caches tagged with keyword, even when a list is empty.
     */
    private void updateLocalCache(String keyword) {
        ArrayList<SuggestItemModel> historyItems = new ArrayList<>();
        ArrayList<SuggestItemModel> historyWords = new ArrayList<>();
        SuggestionListUtils.loadSuggestions(keyword, sourceType, historyItems, historyWords);
        synchronized (cacheLock) {
            historyCache = new CachedResult<>(keyword, historyItems);
            historyWordsCache = new CachedResult<>(keyword, historyWords);
        }
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Full filtered news list from the last delivery, or null after a clear or when no news was
     * cached; read without the lock.
     */
    public CachedResult<AssociationNewsItemModel> getNewsCache() {
        return newsRawCache;
    }

    /**
     * Full filtered video list from the last delivery, or null after a clear or when no video
     * entry was cached.
     */
    public CachedResult<AssociationNewsItemModel> getVideoCache() {
        return videoRawCache;
    }

    /**
     * Empty string when no extra data has been cached.
     */
    public String getSdkInfo() {
        return extra == null ? "" : extra.sdkInfo;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Cancels both request kinds and drops pending timeouts; handler is null afterwards and
        // fetchAssociation posts to it directly, so fetchAssociation must not be called after
        // release.
        HttpClient.cancelByTag("AllAssociation");
        HttpClient.cancelByTag("ThirdWords");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * 清空缓存
     */
    public void clearCaches() {
        // Resets every display and raw cache plus extra, but not pendingBaiduCache, which
        // promotePendingSuggest consumes on its own.
        synchronized (cacheLock) {
            historyCache = null;
            historyWordsCache = null;
            suggestionCache = null;
            appCache = null;
            siteCache = null;
            newsCache = null;
            newsRawCache = null;
            videoCache = null;
            videoRawCache = null;
            extra = null;
        }
    }

    /**
     * A cache that exists but holds no items counts as empty.
     */
    private static boolean isCacheEmpty(CachedResult cache) {
        return cache == null || CollectionUtils.isEmpty(cache.items);
    }


    /**
     * True only for type codes 13, 4, 10 and 9, the codes this class gives to association
     * suggestion words and to the words from the three third-party request paths; false for null.
     */
    public static boolean isSpecialSuggestion(SuggestItemModel model) {
        if (model == null) {
            return false;
        }

        boolean specialType = false;
        switch (model.type) {
            case 13:
            case 4:
            case 10:
            case 9:
                specialType = true;
                break;
            default:
                break;
        }

        return specialType;
    }

    /**
     * Keyword-tagged item list; the constructor copies the given items into its own list, so later
     * changes to the source list do not reach it, and null or empty input leaves an empty list.
     */
    protected static class CachedResult<T> {

        CharSequence keyword;
        ArrayList<T> items = new ArrayList<>();

        public CachedResult(CharSequence keyword, List<T> items) {
            this.keyword = keyword;
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);
            }
        }
    }

    /**
     * Handles one association request for one keyword; the finished and timedOut flags decide
     * whether the response or the timeout performs the delivery.
     */
    private static class AssociationCallback extends JsonCallback<AssociationModel> {
        private String keyword;
        private WeakReference<SuggestManager> managerRef;
        private long startTime;
        private boolean finished;
        private boolean timedOut;

        AssociationCallback(String keyword, SuggestManager manager) {
            super();
            this.keyword = keyword;
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void onStart(Request<AssociationModel, ? extends Request> request) {
            super.onStart(request);
            startTime = System.currentTimeMillis();
            finished = false;
            timedOut = false;
            StatsReporter.onEvent(new String[]{ "search_think_request" });
        }

        @Override
        public void onSuccess(Response<AssociationModel> response) {
            super.onSuccess(response);
            LogUtils.d("AssociationDataProcessor", "AssociationCallback.onSuccess: " + (System.currentTimeMillis() - startTime) + ", keyword = " + keyword);

            AssociationModel model = response == null ? null : response.body();
            // Stats are sent before the timeout check, so a late reply that is then discarded is
            // still counted.
            logEmptyFields(model);
            if (timedOut) {
                LogUtils.i("AssociationDataProcessor", "AssociationCallback.onSuccess: timeout, throw this result, keyword = " + keyword);
                return;
            }

            // Only status 1 with data is delivered as a result; anything else is delivered as null
            // so local history and parked third-party words can still be shown.
            if (model != null && model.status == 1 && model.data != null) {
                LogUtils.i("AssociationDataProcessor", "AssociationCallback.onSuccess: will handleAssociationResult, keyword = " + keyword);
                deliverResult(model);
                return;
            }

            deliverResult(null);
        }

        @Override
        public void onError(Response<AssociationModel> response) {
            super.onError(response);
            LogUtils.d("AssociationDataProcessor", "AssociationCallback.onError: " + (System.currentTimeMillis() - startTime) + ", keyword = " + keyword + ", response = " + JSON.toJSONString(response));
            // After a timeout the null delivery has already run, so a later error only reports
            // stats.
            if (!timedOut) {
                deliverResult(null);
            }

            StatsReporter.onEvent(new String[]{ "search_think_fail" });
            if (response != null && response.body() != null) {
                StatsReporter.onEvent(new String[]{ String.format("search_think_fail_%s", response.body().code) });
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Marks the request done so a later timeout does nothing.
            finished = true;
        }

        /**
         * Runs from the main-looper handler after the delay; if the request is still open it sets
         * timedOut and delivers null, and any later success is then discarded.
         */
        public void onTimeout() {
            if (!finished) {
                LogUtils.d("AssociationDataProcessor", "AssociationCallback.onTimeout: " + (System.currentTimeMillis() - startTime) + ", keyword = " + keyword);
                LogUtils.i("AssociationDataProcessor", "AssociationCallback.onTimeout: mFinished = " + finished + ", mTimeout = " + timedOut);
                timedOut = true;
                deliverResult(null);
                StatsReporter.onEvent(new String[]{ "search_think_outTime" });
            }
        }

        /**
         * Applies a result to the manager in a fixed order: clear the display caches, reload
         * history, store the association data, then consider parked third-party words, since
         * promotion checks that suggestionCache is still empty after the association data. If no
         * cache ends up with items for the keyword, everything is cleared again before the
         * listener is told. Nothing happens when the manager is gone or its keyword has changed.
         */
        private void deliverResult(AssociationModel model) {
            if (managerRef == null) {
                return;
            }

            SuggestManager manager = managerRef.get();
            if (manager == null) {
                return;
            }

            if (!TextUtils.equals(keyword, manager.keyword)) {
                return;
            }

            manager.clearCaches();
            manager.updateLocalCache(keyword);
            manager.cacheAssociationResult(model, keyword);
            manager.promotePendingSuggest(keyword);

            if (!manager.hasCachedSuggestion(keyword)) {
                manager.clearCaches();
            }

            if (manager.listener != null) {
                manager.listener.onSuggestUpdated();
            }

            // For a missing association result, stats record whether parked third-party words
            // filled the suggestion cache.
            if (model == null) {
                if (!isCacheEmpty(manager.suggestionCache) && TextUtils.equals(keyword, manager.suggestionCache.keyword)) {
                    StatsReporter.onEvent(new String[]{ "search_think_has_third_words_cache" });
                } else {
                    StatsReporter.onEvent(new String[]{ "search_think_no_third_words_cache" });
                }
            }
        }

        /**
         * Reports which parts of the response were missing; it stops at the first failure level
         * (null model, bad status, no data) and otherwise checks each field on its own.
         */
        private void logEmptyFields(AssociationModel model) {
            if (model == null) {
                StatsReporter.onEvent(new String[]{ "search_think_fail" });
                StatsReporter.onEvent(new String[]{ "search_think_empty_all" });
                return;
            }

            if (model.status != 1) {
                StatsReporter.onEvent(new String[]{ "search_think_fail" });
                StatsReporter.onEvent(new String[]{ String.format("search_think_fail_%s", model.code) });
                return;
            }

            if (model.data == null) {
                StatsReporter.onEvent(new String[]{ "search_think_fail" });
                StatsReporter.onEvent(new String[]{ "search_think_empty_data" });
                return;
            }

            if (TextUtils.isEmpty(model.data.searchWord)) {
                StatsReporter.onEvent(new String[]{ "search_think_empty_search_word" });
            }

            if (model.data.news == null || CollectionUtils.isEmpty(model.data.news.more)) {
                StatsReporter.onEvent(new String[]{ "search_think_empty_news" });
            }

            if (model.data.video == null || CollectionUtils.isEmpty(model.data.video.more)) {
                StatsReporter.onEvent(new String[]{ "search_think_empty_video" });
            }

            if (CollectionUtils.isEmpty(model.data.suggestion)) {
                StatsReporter.onEvent(new String[]{ "search_think_empty_third_words" });
            }
        }
    }


    /**
     * Parses the text reply and parks its words with type code 4; an empty body or a manager
     * already collected ends the call.
     */
    private static class BaiduSuggestCallback extends StringCallback {
        WeakReference<SuggestManager> managerRef;

        BaiduSuggestCallback(SuggestManager manager) {
            super();
            this.managerRef = new WeakReference<SuggestManager>(manager);
        }

        @Override
        public void onSuccess(Response<String> response) {
            String raw = response.body();
            if (managerRef == null || (TextUtils.isEmpty(raw))) {
                return;
            }

            SuggestManager manager = managerRef.get();
            if (manager == null) {
                return;
            }

            SuggestBaiduModel searchBaiduModel = manager.parseBaiduResponse(raw);
            boolean isOk = manager.cacheSuggestWords(searchBaiduModel, 4);
            if (isOk) {
                StatsReporter.onEvent(new String[]{ "searchhot_appear_baidu" });
            }
        }
    }

    /**
     * Passes the parsed reply straight to cacheSuggestWords as a SuggestResult and parks its words
     * with type code 9.
     */
    private static class Pc360Callback extends JsonCallback<Suggest360PCModel> {
        WeakReference<SuggestManager> managerRef;

        Pc360Callback(SuggestManager manager) {
            super();
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void onSuccess(Response<Suggest360PCModel> response) {
            super.onSuccess(response);
            Suggest360PCModel model = response.body();
            if (managerRef == null || model == null) {
                return;
            }

            SuggestManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            boolean isOk = manager.cacheSuggestWords(model, 9);
            if (isOk) {
                StatsReporter.onEvent(new String[]{ "searchhot_appear_360pc" });
            }
        }
    }

    /**
     * Same as Pc360Callback, with type code 10.
     */
    private static class Mobile360Callback extends JsonCallback<Suggest360MobileModel> {
        WeakReference<SuggestManager> managerRef;

        Mobile360Callback(SuggestManager manager) {
            super();
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void onSuccess(Response<Suggest360MobileModel> response) {
            super.onSuccess(response);
            Suggest360MobileModel model = response.body();
            if (managerRef == null || model == null) {
                return;
            }

            SuggestManager manager = managerRef.get();
            if (manager == null) {
                return;
            }

            boolean isOk = manager.cacheSuggestWords(model, 10);
            if (isOk) {
                StatsReporter.onEvent(new String[]{ "searchhot_appear_360mobile" });
            }
        }
    }

    /**
     * The listener is held strongly and is called from deliverResult.
     */
    public void setListener(SuggestListener listener) {
        this.listener = listener;
    }

    public interface SuggestListener {

        /**
         * Called after each association delivery pass; the new state is read through
         * collectSuggestions.
         */
        void onSuggestUpdated();

    }
}
