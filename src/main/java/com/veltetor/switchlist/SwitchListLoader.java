/*
 * Requests the switch list and, on a successful response with a body, hands the work to a
 * background thread. That thread persists the whole bean, puts it into SwitchListManager, calls
 * HotWordsNotifier.refreshNotification and mirrors the voice and search switches into preferences.
 * Values written to preferences reach SwitchListManager's speech and engine flags only the next
 * time its loadSettings runs.
 */
package com.veltetor.switchlist;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.kvstore.KVStoreEntity;
import com.veltetor.kvstore.KVStoreManager;
import com.veltetor.homepages.hotwords.HotWordsNotifier;
import com.veltetor.utils.ApiClient;
import com.network.http.callback.JsonCallback;
import com.lzy.okgo.model.Response;

public class SwitchListLoader {
	
	public static void loadSwitchList() {	    
	    ApiClient.requestSwitchList(new SwitchListCallback());
	}

    /**
     * Static nested class, so the callback holds no reference to an enclosing instance.
     */
    private static class SwitchListCallback extends JsonCallback<SwitchListBean> {

        @Override
        public void onSuccess(Response<SwitchListBean> response) {
            // A null response or body ends the callback with nothing stored, leaving any earlier
            // saved list in place.
            if (response == null) {
                return;
            }

            final SwitchListBean bean = response.body();
            if (bean == null) {
                return;
            }

            // Steps run in sequence on the background executor, so the stored copy and the
            // manager's cached bean are set before the notification refresh starts.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // 将开关数据持久化
                    KVStoreEntity entity = new KVStoreEntity();
                    entity.setKey("switch_list");
                    entity.setValue(JSON.toJSONString(bean));
                    KVStoreManager.getInstance().save(entity);

                    // 设置到SwitchListManager中，供其他地方可以更方便的读取
                    SwitchListManager.setSwitchList(bean);

                    HotWordsNotifier.refreshNotification();

                    //语音搜索开关
                    if (bean != null && bean.data != null && bean.data.voiceSearchSwitch != null) {
                        PreferenceUtils.putInt(Browser.getApplication(), "sp_can_use_speech_search", bean.data.voiceSearchSwitch.status);
                        PreferenceUtils.putInt(Browser.getApplication(), "sp_use_baidu_search", bean.data.voiceSearchSwitch.useSearch);
                    }
                    if(bean != null && bean.data != null && bean.data.h5Search != null)
                    {
                        // Only this block is wrapped. An exception here is printed and the
                        // remaining h5 writes are skipped, while the writes above it are already
                        // done.
                        try {
                            KVStoreEntity hotSearchEntity = new KVStoreEntity();
                            hotSearchEntity.setKey("hot_search_open_browser");
                            hotSearchEntity.setValue(JSON.toJSONString(bean.data.h5Search));
                            KVStoreManager.getInstance().save(hotSearchEntity);
                            PreferenceUtils.putInt(Browser.getApplication(), "sp_show_hot_search", bean.data.h5Search.searchPageSwitch);
                            PreferenceUtils.putInt(Browser.getApplication(), "sp_show_hot_search_video", bean.data.h5Search.videoBarSwitch);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }


    }


}
