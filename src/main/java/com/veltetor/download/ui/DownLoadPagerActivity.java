package com.veltetor.download.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.veltetor.R;
import com.veltetor.setting.SlidingActivity;

/**
 * The download page: the download list in a pager. While the list is edited, neither a swipe
 * from the edge nor the back arrow leaves the page.
 */
public class DownLoadPagerActivity extends SlidingActivity {

    private ViewPager pager;
    private DownloadListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_pager);
        setTitle(getString(R.string.download_page_title));
        pager = (ViewPager) findViewById(R.id.download_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new DownloadListFragment();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof DownloadListFragment) {
            listFragment = (DownloadListFragment) fragment;
        }
    }

    /** Shows the download list. */
    public void setCurrentItem(Activity activity) {
        if (pager != null) {
            pager.setCurrentItem(0, false);
        }
    }

    /** Whether the back arrow is active (not while the list is edited). */
    public void setTitleState(boolean leftSliding) {
        if (backView != null) {
            backView.setEnabled(leftSliding);
            backView.setAlpha(leftSliding ? 1f : 0.4f);
        }
    }

    @Override
    public void onBackPressed() {
        if (listFragment != null && listFragment.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
