/*
 * Base fragment holding a night-mode flag and a page key for subclasses. The flag is read from the
 * same "reader_mode_night_53" preference as BaseActivity when the fragment is attached, and
 * setNightMode can override it later. The page key is only stored and returned.
 */
package com.veltetor.base;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.veltetor.base.utils.ActivityUtils;

public class BaseFragment extends Fragment {
    protected boolean nightMode;
    protected String pageKey;

    public BaseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Re-read on every attach, so a value set through setNightMode before attaching is
        // replaced.
        nightMode = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("reader_mode_night_53",false);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delegates the check to ActivityUtils.isActive.
     */
    public boolean isFragmentActive() {
        return ActivityUtils.isActive(this);
    }

    public void setNightMode(Boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setPageKey(String key)
    {
        pageKey = key;
    }

    public String getPageKey()
    {
        return pageKey;
    }

}
