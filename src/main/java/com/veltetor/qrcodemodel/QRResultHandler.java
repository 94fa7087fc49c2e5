/*
 * Acts on a decoded scan according to its code type: it shows an error toast, records a stats
 * event, opens a URL or search on the home page, or copies text to the clipboard. Unless it
 * returned early, it then finishes the calling activity with no transition. URLs reach the home
 * page through a listener looked up in the service registry, so nothing loads if that listener is
 * not registered.
 */
package com.veltetor.qrcodemodel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.HomePageListener;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.utils.ClipboardUtils;
import com.veltetor.webframe.WebUrlUtils;
import com.veltetor.widget.CustomToast;

public class QRResultHandler {

    private Activity activity;

    public QRResultHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleResult(String result, int codeType) {
        if (activity == null) return;

        // Types 4 and 6 return here, before the finish at the end, so the activity stays open for
        // them.
        if (codeType == 4) {
            CustomToast.makeToast(activity.getString(R.string.qr_msg_error_pic), 1).show();
            return;
        }else if (codeType == 6) {//二维码
            StatsReporter.onEvent("toptitlebar_qrcode_pic");
            return;
        }else if (codeType == 7) {//文本
            StatsReporter.onEvent("toptitlebar_qrcode_textPage");
        } else if (codeType == 2) {//外链
            if (!TextUtils.isEmpty(result)) {
                // A prefix check only, so both http and https links load directly; any other text
                // becomes a search query on the default engine.
                if (result.startsWith("http")) {
                    loadInHomepage(result);
                } else {
                    loadInHomepage(WebUrlUtils.getSearchUrl(Browser.getApplication(), result, true
                            , SearchEngineManager.getDefaultEngine(activity).url));
                    StatsReporter.onEvent("toptitlebar_qrcode_textPage_search");
                }
            }
        } else if (codeType == 3) {//文本复制
            if (!TextUtils.isEmpty(result)) {
                ClipboardUtils.copyText((Context) Browser.getApplication(), (CharSequence) result);
                StatsReporter.onEvent("toptitlebar_qrcode_textPage_copy");
                CustomToast.makeToast(activity.getString(R.string.text_copy_success), 1).show();
            }
        } else if (codeType == 5) {
            if (!TextUtils.isEmpty(result)) {
                loadInHomepage(WebUrlUtils.getSearchUrl(Browser.getApplication(), result
                        , true, SearchEngineManager.getEngine(activity, "Sogou").url));
            }
        }
        // Only type 7 keeps the screen open at this point. Example: type 3 with text "abc" copies
        // it, logs the copy event, shows a toast, then finishes with no animation.
        if (codeType != 7) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    private void loadInHomepage(String url) {
        // If no home page listener is registered under this key, the URL is dropped without any
        // feedback.
        HomePageListener pageListener = ServiceRegistry.getInstance().getService("BrowserActivity_Homepage", HomePageListener.class);
        if (pageListener != null) {
            pageListener.onItemChanged(url,0);
        }
    }

}
