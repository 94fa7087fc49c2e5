/*
 * Gives the home page its news channel list fragment and opens news detail pages. It does so
 * through one lazily created shared instance, and each page open is handed to SdkNewsHelper with
 * the app's news media id.
 */
package com.veltetor.module;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.module.sdknews.SdkNewsHelper;

/**
 * The news channel list of the home page and the news pages opened from elsewhere.
 */
public class ChannelManager {

    /**
     * Volatile so that a thread reading this field outside the lock in getInstance cannot see a
     * partly built instance.
     */
    private static volatile ChannelManager instance;

    public static ChannelManager getInstance() {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                // Checked again under the lock, because two threads can both pass the first check;
                // without this, both would create an instance.
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    public ChannelAdapterFragment createChannelFragment() {
        return new ChannelAdapterFragment();
    }

    /**
     * Has the same effect as openDetail.
     */
    public void openNewsPage(String url, int from, String title, int position) {
        openDetail(url, from, title, position);
    }

    public void openDetail(String url, int from, String title, int position) {
        // The media id is read from the app's string resources on each call, and url, from and
        // position are passed on unchanged.
        SdkNewsHelper.open(ResourceUtils.getString(Browser.getApplication(), R.string.news2345_media_id),
                url, from, position);
    }
}
