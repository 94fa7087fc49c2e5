/*
 * Requests hot words from the server and, when the reply is usable, refreshes the local hot-word
 * data off the main thread. fetch only starts the request; all the work happens in the callback.
 */
package com.veltetor.homepages.hotwords;

import com.veltetor.Browser;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.homepages.hotwords.model.HotWordsBean;
import com.veltetor.utils.ApiClient;
import com.veltetor.utils.eventmodel.DataChangedEvent;
import com.lzy.okgo.model.Response;
import com.network.http.callback.JsonCallback;

public class HotWordsFetcher {

    private static class HotWordsCallback extends JsonCallback<HotWordsBean> {

        public HotWordsCallback() {
        }

        @Override
        public void onSuccess(final Response<HotWordsBean> response) {
            if (response == null) {
                return;
            }
            final HotWordsBean bean = response.body();
            // Only a reply with stat 1 and non-null data is applied. Any other reply leaves the
            // stored words and the stored version unchanged.
            if (bean == null || bean.stat != 1 || bean.data == null) {
                return;
            }

            // On the background executor the version is stored first, then the repository contents
            // are replaced, then DataChangedEvent is posted. Because of this order, listeners that
            // read on the event already see the new words.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    PreferenceUtils.put(Browser.getApplication(), "hot_words_version", bean.data.version);
                    HotWordsRepository.replaceHotWords(bean.data);
                    BusProvider.getInstance().post(new DataChangedEvent());
                }
            });

        }
    }

    public static void fetch() {
        ApiClient.requestHotWords(new HotWordsCallback());
    }
}
