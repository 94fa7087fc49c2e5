/*
 * Keeps hot-search settings in sync with a config entry held in the key-value store under
 * "hot_search_search_page". One sync copies its version into preferences. The other saves a copy
 * under "hot_search_open_browser" and stores the search-page and video-bar switches as
 * preferences. The getters read those preferences and that copy back, so they report defaults
 * until syncHotSearchSwitches has run. Every step swallows exceptions.
 */
package com.veltetor.search;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.kvstore.KVStoreEntity;
import com.veltetor.kvstore.KVStoreManager;
import com.veltetor.switchlist.SwitchListBean;

public class HotSearchHelper {

	/**
	 * 同步热搜版本号
	 */
	public static void syncHotSearchVersion() {
		KVStoreEntity entity = null;
		try {
			entity = KVStoreManager.getInstance().findByKey("hot_search_search_page");
			if (entity != null) {
				String value = entity.getValue();
				if (!TextUtils.isEmpty(value)) {
					SwitchListBean.DataBean.H5SearchSwitch h5SearchSwitch = JSON.parseObject(value, SwitchListBean.DataBean.H5SearchSwitch.class);
					if (h5SearchSwitch != null) {
						// Only the version field is stored; a missing entry, an empty value or a
						// failed parse leaves the preference unchanged.
						PreferenceUtils.put(Browser.getApplication(), "sp_hot_search_version", h5SearchSwitch.version);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 同步搜索页开关、视频开关
	 */
	public static void syncHotSearchSwitches() {
		KVStoreEntity entity=null;
		try{
			entity = KVStoreManager.getInstance().findByKey("hot_search_search_page");
			if (entity != null) {
				String value = entity.getValue();
				if (!TextUtils.isEmpty(value)) {
					KVStoreEntity kvStoreEntity = new KVStoreEntity();
					kvStoreEntity.setKey("hot_search_open_browser");
					kvStoreEntity.setValue(value);
					// This copy is what getHotSearchUrl reads, so the URL only becomes available
					// after this method runs.
					KVStoreManager.getInstance().save(kvStoreEntity);

					// Re-reads the same value already checked as non-empty above.
					String json = entity.getValue();
					if (json == null || TextUtils.isEmpty(json)) return;
					SwitchListBean.DataBean.H5SearchSwitch h5SearchSwitch = JSON.parseObject(json, SwitchListBean.DataBean.H5SearchSwitch.class);
					if (h5SearchSwitch != null){
						PreferenceUtils.put(Browser.getApplication(), "sp_show_hot_search", h5SearchSwitch.searchPageSwitch);//搜索页开关
						PreferenceUtils.put(Browser.getApplication(), "sp_show_hot_search_video", h5SearchSwitch.videoBarSwitch);//视频开关
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static boolean isSearchPageSwitchOn() {
		// The default of 2 counts an unset switch as off; only a stored 1 is on. Example: stored 0
		// gives false, never synced gives 2 and so false.
		return PreferenceUtils.getInt(Browser.getApplication(), "sp_show_hot_search",2) == 1;
	}

	//视频开关
	public static boolean isVideoBarSwitchOn() {
		return PreferenceUtils.getInt(Browser.getApplication(), "sp_show_hot_search_video", 2) == 1;
	}

	public static String getHotSearchUrl() {
		KVStoreEntity entity;
		String json;
		try {
			entity = KVStoreManager.getInstance().findByKey("hot_search_open_browser");
			if (entity != null) {
				json = entity.getValue();
				if (TextUtils.isEmpty(json)) return "";
				SwitchListBean.DataBean.H5SearchSwitch h5SearchSwitch = JSON.parseObject(json, SwitchListBean.DataBean.H5SearchSwitch.class);
				if (h5SearchSwitch != null && !TextUtils.isEmpty(h5SearchSwitch.url))
					return h5SearchSwitch.url;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// An empty string covers a missing entry, an empty value, a parse failure and a blank url
		// alike.
		return "";
	}

}
