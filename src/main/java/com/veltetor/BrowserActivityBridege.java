/*
 * Exposes methods to web pages as a JavaScript interface. A page can attach a URL and keyword to
 * the current tab's reward info and refresh its task, or fetch common app, device and account
 * parameters as JSON. It can also encrypt or decrypt strings with the app's AES helper and report
 * a statistics event.
 */
package com.veltetor;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.veltetor.security.SecBrowser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.model.INoProGuard;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.jsbridge.bean.GetCommonParamBean;
import com.veltetor.starunion.reward.RewardInfo;
import com.veltetor.utils.SystemInfo;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webframe.tab.TabController;

public class BrowserActivityBridege implements INoProGuard {
    public static final String BROWSER_ACTIVITY_BRIDEGE = "browserActivityBridege";
    public static final String PASS_ID = "passid";

    @JavascriptInterface
    public void getH5SearchTaskUrlAndKeyWorld(String url, String keyWord) {
        // Each lookup stops silently when the tab controller, current page or reward info is
        // absent, so a call made before any tab exists has no effect.
        TabController tabController = ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);

        if (null == tabController) {
            return;
        }
        PageView pageView = tabController.getCurrentPage();
        if (null == pageView) {
            return;
        }
        RewardInfo rewardInfo = pageView.getRewardInfo();
        if (null == rewardInfo) {
            return;
        }
        rewardInfo.putParam(url, keyWord);
        rewardInfo.refreshTask(22, 13);
    }

    @JavascriptInterface
    public String getH5SearchTaskCommonParams() {
        GetCommonParamBean bean = new GetCommonParamBean();
        // Any exception while filling fields is printed and the partly filled data is still
        // serialized; if creating DataBean itself fails, serialization receives a null object.
        try {
            bean.data = new GetCommonParamBean.DataBean();
            bean.data.commonAppName = SystemInfo.getAppName();
            bean.data.commonPlatform = SystemInfo.getOsName();
            bean.data.commonChannel = SystemInfo.getChannel();
            bean.data.commonAppVersion = SystemInfo.getVersionName();
            // Numeric values such as the version code and SDK level are converted to strings for
            // the JSON.
            bean.data.commonAppVersionCode = SystemInfo.getVersionCode() + "";
            bean.data.commonPackagename = SystemInfo.getEmptyString();
            bean.data.commonImei = SystemInfo.getImei();
            bean.data.commonUid = SystemInfo.getDeviceId();
            bean.data.commonRegId = SystemInfo.getPushToken();
            bean.data.commonOSVersion = SystemInfo.getSdkInt() + "";
            bean.data.commonHotAppVersion = "";
            bean.data.commonHotAppVersionCode = "";
            bean.data.passid = AccountManager.getInstance().getPassid();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return JSON.toJSONString(bean.data);
    }

    /**
     * 加密字符串
     */
    @JavascriptInterface
    public String getH5SearchTaskEncryptString(String encString) {
        return SecBrowser.encryptAES(Browser.getApplication(), encString);
    }

    /**
     * 解密成字符串
     */
    @JavascriptInterface
    public String getH5SearchTaskdecryptString(String decString) {
        return SecBrowser.decryptAES(Browser.getApplication(), decString);
    }

    /**
     * h5 统计
     */
    @JavascriptInterface
    public void getH5SearchTaskStatistics(String eventName) {
        // The page-supplied name is reported as the single event argument without any checking.
        StatsReporter.reportEvent(new String[]{eventName});
    }
}
