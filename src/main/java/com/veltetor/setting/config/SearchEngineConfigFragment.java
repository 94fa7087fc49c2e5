/*
 * Shows the current search-engine configuration as a text summary plus a list of engines.
 * onViewCreated looks up the views, creates the handler and then starts loadEngineConfig, which
 * parses JSON from DefaultConfigs on a worker thread into searchEngineBean. The worker then posts
 * message 0, and handlerMessage reads that shared field on the main thread to build the summary
 * and attach a SearchEngineAdapter. The handler has to exist before the thread starts, because the
 * worker only posts when messageHandler is non-null.
 */
package com.veltetor.setting.config;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.veltetor.DefaultConfigs;
import com.veltetor.R;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.search.searchengine.model.SearchEngineBean;
import com.veltetor.search.suggest.SuggestConfig;

public class SearchEngineConfigFragment extends Fragment implements HandlerHelper.MessageCallback{
    private TextView infoText;
    private ListView engineListView;

    private HandlerHelper.WeakHandler messageHandler;
    /**
     * Written by the worker thread and read by handlerMessage after message 0 arrives. It stays
     * null if reading or parsing the JSON throws, and handlerMessage then blanks the info text.
     */
    SearchEngineBean searchEngineBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config_search_engine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        infoText = (TextView) view.findViewById(R.id.search_engine);
        engineListView = (ListView) view.findViewById(R.id.search_engine_list);
        // The handler is created before loadEngineConfig is called. If the order were swapped, a
        // fast worker could see a null handler, skip posting, and the screen would never fill in.
        messageHandler = new  HandlerHelper.WeakHandler(this);
        loadEngineConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reading and parsing happen off the main thread. Message 0 is posted whether or not parsing
     * succeeded, so the main thread always gets one chance to update the views, using whatever
     * searchEngineBean holds by then.
     */
    private void loadEngineConfig(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonData = DefaultConfigs.getSearchEngineJson();
                    searchEngineBean = JSON.parseObject(jsonData, SearchEngineBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(messageHandler != null){
                    messageHandler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    @Override
    public void handlerMessage(Message msg) {
        // Message 0 is the only one this fragment posts. Any other value is ignored.
        switch (msg.what){
            case 0:
                // A null bean means parsing failed or produced nothing, so only the info text is
                // reset and the list is left untouched.
                if(searchEngineBean == null){
                    if(infoText != null){
                        infoText.setText("");
                    }
                    return;
                }
                StringBuilder builder = new StringBuilder();
                //suggest
                if(searchEngineBean.searchSuggestType != null){
                    // Concatenating with "" turns the version field into its string form before it
                    // is appended.
                    builder.append(""+searchEngineBean.searchSuggestType.version);
                    builder.append("\n");
                    // The numeric suggest type is turned into a readable label by
                    // getSuggestTypeName, so unknown types print a blank label.
                    String suggestType = getSuggestTypeName(searchEngineBean.searchSuggestType.type);
                    builder.append("搜索联想接口："+suggestType);
                    builder.append("\n");
                }else {
                    builder.append("搜索联想version：无数据");
                    builder.append("\n");
                    builder.append("搜索联想接口：");
                    // With no suggest section in the JSON, the summary falls back to the base URL
                    // that SuggestConfig reports.
                    String suggestUrl = SuggestConfig.getBaseUrl();
                    if(TextUtils.isEmpty(suggestUrl)){
                        builder.append("");
                    }else {
                        builder.append(suggestUrl);
                    }
                    builder.append("\n");
                }
                // This separator and the one before the engine-list section split the text into
                // three blocks: suggest, default engine, engine list.
                builder.append("==================");
                builder.append("\n");
                //默认搜索引擎
                if(searchEngineBean.defaultSearchEngine != null){
                    builder.append(""+searchEngineBean.defaultSearchEngine.version);
                    builder.append("\n");
                    builder.append(""+searchEngineBean.defaultSearchEngine.code);
                    builder.append("\n");
                }else {
                    builder.append("");
                    builder.append("\n");
                    builder.append("");
                    builder.append("\n");
                }
                builder.append("==================");
                builder.append("\n");
                //搜索引擎列表
                if(searchEngineBean.searchContent != null){
                    builder.append(""+searchEngineBean.searchContent.version);
                    builder.append("\n");
                    builder.append("");
                    builder.append("\n");
                }else {
                    builder.append("");
                    builder.append("\n");
                }
                // The views are null-checked because this runs from a posted message rather than
                // directly from a lifecycle call.
                if(infoText != null){
                    infoText.setText(builder.toString());
                }
                // The list gets an adapter only when the engine-list section and its data are both
                // present. Otherwise it keeps whatever adapter it already had, which is none on
                // the first load.
                if(searchEngineBean.searchContent != null && searchEngineBean.searchContent.data != null && engineListView != null){
                    SearchEngineAdapter adapter = new SearchEngineAdapter(getActivity(), searchEngineBean.searchContent.data, false);
                    engineListView.setAdapter(adapter);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only types 1, 2 and 3 map to a label, and any other value yields a blank name. For example,
     * type 2 returns the second label, while type 7 returns nothing.
     */
    public String getSuggestTypeName(int type){
        String name = "";
        switch (type){
            case 1:
                name = "百度搜索联想接口";
                break;
            case 2:
                name = "360移动版搜索联想接口";
                break;
            case 3:
                name = "360PC版搜索联想接口";
                break;
        }
        return name;
    }
}
