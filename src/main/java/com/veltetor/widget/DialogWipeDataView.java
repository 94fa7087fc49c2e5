/*
 * Builds the body of a dialog that chooses which data to wipe: history, search, cookies and
 * WebView cache. Each checkbox is restored from default SharedPreferences and writes its new state
 * back under the same key as soon as it changes. Tapping a row toggles its checkbox, so row taps
 * are stored by the same listener. A warning appears while the cache option is stored as on and no
 * account is logged in. Night mode is applied once from WebConfig and again whenever the
 * "reader_mode_night_53" preference changes, and the caller provides the confirm and cancel
 * actions through the two setters.
 */
package com.veltetor.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.webframe.WebConfig;

public class DialogWipeDataView extends LinearLayout implements View.OnClickListener{

	SharedPreferences preferences;
	
	private CheckBox historyCheckBox;
	private CheckBox searchCheckBox;
	private CheckBox cookiesCheckBox;
	private CheckBox webViewCacheCheckBox;
	private TextView warningView;
	private TextView confirmButton;
	private TextView cancelButton;
	private Context context;
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
	protected boolean nightMode;
	private View maskingView;

	public DialogWipeDataView(Context context) {
		super(context);
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		initViews();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) Browser.getApplication().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater nothing is added, and every child field stays unset.
        if( inflater == null )  return;
		
		// Inflating with this view as root attaches the layout's children directly, so the
		// findViewById calls below search this view.
		inflater.inflate(R.layout.dialog_wipe, DialogWipeDataView.this);
		
		warningView  = (TextView) findViewById(R.id.warning_cache);
		confirmButton = (TextView) findViewById(R.id.confirm);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);

		cookiesCheckBox = (CheckBox) findViewById(R.id.checkBox_WIPECookies);
		// When a key is missing, cookies and cache default to off, and history and search to on.
		// Each state is restored before the listener is attached, so restoring does not write back
		// to preferences.
		cookiesCheckBox.setChecked(preferences.getBoolean("WIPECookies", false));
		cookiesCheckBox.setOnCheckedChangeListener(checkedChangeListener);

		webViewCacheCheckBox = (CheckBox)findViewById(R.id.checkBox_WIPEWebViewCache);
		webViewCacheCheckBox.setChecked(preferences.getBoolean("WIPEWebViewCache", false));
		webViewCacheCheckBox.setOnCheckedChangeListener(checkedChangeListener);

		historyCheckBox = (CheckBox)findViewById(R.id.checkBox_WipeHistory);
		historyCheckBox.setChecked(preferences.getBoolean("WipeHistory", true));
		historyCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		
		searchCheckBox = (CheckBox)findViewById(R.id.checkBox_WipeSearch);
		searchCheckBox.setChecked(preferences.getBoolean("WipeSearch", true));
		searchCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		
		maskingView = findViewById(R.id.masking_view);

		// Runs after the restore, so the warning matches the stored cache flag when the dialog
		// opens.
		updateCacheWarning();

		// Must come after the buttons, masking view and dividers exist, because it applies night
		// mode to them straight away.
		registerPreferenceListener();

		findViewById(R.id.history_layout).setOnClickListener(this);
		findViewById(R.id.search_layout).setOnClickListener(this);
		findViewById(R.id.cache_layout).setOnClickListener(this);
		findViewById(R.id.cookies_layout).setOnClickListener(this);
	}


	private void updateCacheWarning() {
		// The warning reads the stored flag, not the checkbox. For example, a stored true with no
		// logged-in account gives VISIBLE; INVISIBLE still keeps the warning's space in the
		// layout.
		if (preferences.getBoolean("WIPEWebViewCache", false) && !AccountManager.getInstance().isLogined()) {
			warningView.setVisibility(VISIBLE);
		} else {
			warningView.setVisibility(INVISIBLE);
		}
	}

	CompoundButton.OnCheckedChangeListener checkedChangeListener=new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			switch (compoundButton.getId()) {
			case R.id.checkBox_WIPEWebViewCache:
				// commit() writes synchronously, so updateCacheWarning, which reads preferences,
				// already sees the new value.
				preferences.edit().putBoolean("WIPEWebViewCache", isChecked).commit();
				//清除缓存时，如果没有登陆，显示提示语句
				updateCacheWarning();
				break;
			case R.id.checkBox_WIPECookies:
				preferences.edit().putBoolean("WIPECookies", isChecked).commit();
				// The warning does not depend on the cookies flag, so this call only rechecks the
				// login state.
				updateCacheWarning();
				break;
			case R.id.checkBox_WipeHistory:
				preferences.edit().putBoolean("WipeHistory", isChecked).commit();
				break;

			case R.id.checkBox_WipeSearch:
				preferences.edit().putBoolean("WipeSearch", isChecked).commit();
				break;
			}	
		}

	};

	protected void registerPreferenceListener() {
		// The listener is kept in a field because SharedPreferences holds registered listeners
		// only by weak reference.
		preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (TextUtils.equals(key, "reader_mode_night_53")) {
					applyNightMode(preferences.getBoolean(key, false));
				}
			}
		};

		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

		WebConfig webConfig = WebConfig.getInstance();
		// The first state comes from WebConfig; later changes come from the preference key.
		applyNightMode(webConfig.isNightMode());
	}

	protected void applyNightMode(boolean enabled) {
		// Night state is set through setSelected on the root and both buttons, while the cancel
		// text colour, the masking view and the three dividers are changed directly.
		nightMode = enabled;

		View rootLayout = findViewById(R.id.root_view);
		rootLayout.setSelected(enabled);
		
		Context application = Browser.getApplication();
		
		
		confirmButton.setSelected(enabled);

		cancelButton.setSelected(enabled);
		cancelButton.setTextColor(ResourceUtils.getColor(application, enabled ? R.color.C021 : R.color.C020));

		maskingView.setVisibility(enabled ? View.VISIBLE : View.GONE);

		View dialog_title_divider = findViewById(R.id.dialog_title_divider);
		dialog_title_divider.setBackgroundColor(ResourceUtils.getColor(application, enabled ? R.color.B051 : R.color.B050));

		View dialog_bottom_divider = findViewById(R.id.dialog_bottom_divider);
		dialog_bottom_divider.setBackgroundColor(ResourceUtils.getColor(application, enabled ? R.color.B051 : R.color.B050));

		View dialog_bottom_btn_divider = findViewById(R.id.dialog_bottom_btn_divider);
		dialog_bottom_btn_divider.setBackgroundColor(ResourceUtils.getColor(application, enabled ? R.color.B051 : R.color.B050));

	}


	/**
	 * No confirm or cancel listener exists until the caller sets one.
	 */
	public void setConfirmButton(String title, OnClickListener listener){
		confirmButton.setText(title);
		confirmButton.setOnClickListener(listener);
	}
	
	public void setCancelButton(CharSequence title, OnClickListener listener){
		cancelButton.setText(title);
		cancelButton.setOnClickListener(listener);
	}

	@Override
	public void onClick(View view) {
		// toggle() fires the checked-change listener, so tapping a row also saves the change.
		switch (view.getId()) {
			case R.id.history_layout:
				historyCheckBox.toggle();
				break;
			case R.id.search_layout:
				searchCheckBox.toggle();
				break;
			case R.id.cache_layout:
				webViewCacheCheckBox.toggle();
				break;
			case R.id.cookies_layout:
				cookiesCheckBox.toggle();
				break;
		}

	}
}
