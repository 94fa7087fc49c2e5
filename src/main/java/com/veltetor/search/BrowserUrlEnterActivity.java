/*
 * Screen for typing a URL or search: start packs the page state into intent extras, and onCreate
 * reads them back and shows a BrowserUrlEnterFragment built from them in the container. The
 * fragment transaction is run at once, and the activity closes with no transition.
 */
package com.veltetor.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.veltetor.R;
import com.veltetor.base.BaseActivity;
import com.veltetor.base.utils.ActivityUtils;

public class BrowserUrlEnterActivity extends BaseActivity {

	private String url;
	private boolean isPageLoading;
	private String title;
	private long hotWordId;

	BrowserUrlEnterFragment fragment;

	/**
	 * Invalid callers are ignored. The extra keys here must match the ones read in onCreate.
	 */
	public static void start(Activity activity, boolean isPageLoading, String url, String title, long hotWordId) {
		if (!ActivityUtils.isValid(activity)) return;
		Intent intent = new Intent(activity, BrowserUrlEnterActivity.class);
		intent.putExtra("arg_url", url);
		intent.putExtra("arg_title", title);
		intent.putExtra("arg_is_page_loading", isPageLoading);
		intent.putExtra("arg_hot_word_id", hotWordId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_container);
		setkeyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		updateImmersionBar();
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("arg_url");
			title = intent.getStringExtra("arg_title");
			isPageLoading = intent.getBooleanExtra("arg_is_page_loading", false);
			// Missing extras fall back to false and 0; the strings fall back to null.
			hotWordId = intent.getLongExtra("arg_hot_word_id", 0);
		}
		// On a freshly created activity this field is always null, so each onCreate builds a new
		// fragment from the extras.
		if (fragment == null) {
			fragment = BrowserUrlEnterFragment.newInstance(url, title, isPageLoading, hotWordId);
		}
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.urlenter_container, fragment);
			// The state-loss variant lets the commit go through even if state was already saved,
			// instead of throwing.
			ft.commitAllowingStateLoss();
			try {
				// Runs the replace immediately so the fragment's views exist before createMask
				// runs; any exception is only printed.
				getSupportFragmentManager().executePendingTransactions();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		createMask();
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

	@Override
	public void setAndChangeModeNight(boolean isModeNight) {
		super.setAndChangeModeNight(isModeNight);
	}
}
