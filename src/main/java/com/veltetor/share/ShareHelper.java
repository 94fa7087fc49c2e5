/*
 * Static setup for the third-party social sharing SDK, plus a fallback that hands an image file to
 * the system share chooser. init has to run before any ShareAction is used. It registers WeChat
 * and QQ credentials and, outside the JS-browser flavor, Sina Weibo credentials, all read from
 * string resources. shareFile does not touch the SDK.
 */
package com.veltetor.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.FileUriUtil;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.BrowserFlavor;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.File;

/**
 * <p> 说明： 分享
 */

public class ShareHelper {
	public static void init() {
		LogUtils.debug("initBrowser", "init shareSDK");
		initPlatformConfig();
	}

	/**
	 * platform
	 */
	private static void initPlatformConfig() {
		String wechatID = Browser.getApplication().getString(R.string.share_weixin_id);
		String wechatSecrete = Browser.getApplication().getString(R.string.share_weixin_secrete);
		String qqId = Browser.getApplication().getString(R.string.share_qq_id);
		String qqSecrete = Browser.getApplication().getString(R.string.share_qq_secrete);

		// Obtains the SDK instance with the application context before the platform keys are
		// registered.
		UMShareAPI.get(Browser.getApplication());
		PlatformConfig.setWeixin(wechatID, wechatSecrete);
		PlatformConfig.setQQZone(qqId, qqSecrete);
		// In the JS-browser flavor Sina Weibo gets no configuration at all.
		if (!BrowserFlavor.isJsBrowser()) {
			PlatformConfig.setSinaWeibo(Browser.getApplication().getString(R.string.share_sina_id),
					Browser.getApplication().getString(R.string.share_sina_secrete),
					Browser.getApplication().getString(R.string.share_sina_back_page));
		}
	}


	public static void shareFile(File file){
		// A null file returns silently, with no chooser and no message.
		if(file == null){
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Needed because the chooser is started from the application context, which has no task of
		// its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String title = Browser.getApplication().getString(R.string.share);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri uriForFile = FileUriUtil.getUriForFile(Browser.getApplication(), AppUtils.getFileProviderAuthority(), file);
			if (uriForFile == null) {
				uriForFile = Uri.fromFile(file);
			}
			intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}
		intent.setType("image/*");
		if (Browser.getApplication() != null) {
			try {
				// The chooser wrapper is a new intent and needs NEW_TASK itself. Any failure to
				// start it is caught and only logged.
				Browser.getApplication().startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
