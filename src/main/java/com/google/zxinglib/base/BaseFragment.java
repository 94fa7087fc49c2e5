package com.google.zxinglib.base;

import android.support.v4.app.Fragment;

/**
 * Base of the scanner's pages: the layouts of the scan page and of the text result page, which
 * each page receives in its arguments and hands on to the other.
 */
public class BaseFragment extends Fragment {
    protected int mScanResId;
    protected int mScanResultResId;
}
