/*
 * Shows a modal dialog built from a layout the caller chooses, with a message text, one confirm
 * button that dismisses by default, and a night-mode mask. onCreate inflates the layout once and
 * binds the views in initView. Only after that does it register the preference listener, so the
 * first nightMode call already finds the views. From then on, each change to the night-mode
 * preference restyles the open dialog. Pressing back dismisses the dialog and, when the context is
 * an Activity, finishes that Activity.
 */
package com.google.zxing.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxinglib.R;

public class CameraPermissionDialog extends Dialog {

    /**
     * Layout resource that onCreate inflates only when a subclass has not set mView beforehand.
     */
    private int layoutId =0;
    protected View mView;

    private TextView mMessageView;
    private TextView mPositiveButton;
    public Context mContext;
    private SharedPreferences mSharedPref;
    private SharedPreferences.OnSharedPreferenceChangeListener mSpListener;
    /**
     * Preference key watched in the default SharedPreferences; a missing value reads as day mode
     * (false).
     */
    String SP_READER_MODE_NIGHT = "reader_mode_night_53";
    protected boolean mIsNight;
    /**
     * Overlay found by R.id.masking_view; initView hides it, and it is shown only while night mode
     * is on.
     */
    protected View mMarskView;

    /**
     * Uses the R.style.dialog theme and ignores outside touches, so the dialog closes through the
     * button or the back key.
     */
    public CameraPermissionDialog(Context context, int id) {
        super(context, R.style.dialog);
        mContext = context;
        layoutId = id;
        setCanceledOnTouchOutside(false);
    }

    protected void registerNightModeListener() {
        // The listener is kept in a field because SharedPreferences holds registered listeners
        // only weakly, and a listener held nowhere else could be collected and stop firing.
        mSpListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (SP_READER_MODE_NIGHT.equals(key)) {
                    boolean isNight = mSharedPref.getBoolean(key, false);
                    nightMode(isNight);
                }
            }
        };
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mSharedPref.registerOnSharedPreferenceChangeListener(mSpListener);
        // Applies the stored state at once, since the listener fires only on later changes.
        boolean isNight = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(SP_READER_MODE_NIGHT, false);
        nightMode(isNight);

    }

    /**
     * Every view is null-checked, so calling this before initView has run is harmless.
     */
    protected void nightMode(boolean isNight) {
        mIsNight = isNight;
        // Day mode hides the mask again. Alpha
        // 170 of 255 leaves the mask about two-thirds opaque.
        if (mMarskView != null) {
            if (mIsNight) {
                mMarskView.setVisibility(View.VISIBLE);
                mMarskView.getBackground().setAlpha(170);
            } else {
                mMarskView.setVisibility(View.GONE);
            }
        }
        Resources resource = mContext.getResources();
        if (mView != null) {
            // The layout root must be a ViewGroup; its first child takes the selected state, so a
            // state-list background can follow the mode.
            if (((ViewGroup) mView).getChildAt(0) != null) {
                ((ViewGroup) mView).getChildAt(0).setSelected(isNight);
            }
        }

        if (mMessageView != null) {
            mMessageView.setTextColor(isNight ? resource.getColor(R.color.dialog_text_n_color) : resource.getColor(R.color.dialog_text_color));
        }
        if (mPositiveButton != null) {
            String positiveStr = mPositiveButton.getText().toString();
            // Buttons whose label contains this fixed string get their own night colour; in day
            // mode both branches use the same colour.
            if (positiveStr != null && positiveStr.contains("删除")) {
                mPositiveButton.setTextColor(isNight ? resource.getColor(R.color.dialog_text3_n_color) : resource.getColor(R.color.dialog_setting_text_yes));
                mPositiveButton.setSelected(isNight);
            } else {
                mPositiveButton.setTextColor(isNight ? resource.getColor(R.color.dialog_text2_n_color) : resource.getColor(R.color.dialog_setting_text_yes));
                mPositiveButton.setSelected(isNight);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass may supply mView before onCreate, and then the layout id is not inflated.
        if(mView == null) {
            mView = getLayoutInflater().inflate(layoutId, null);
        }
        setContentView(mView);
        // initView must run before registerNightModeListener, or the first nightMode call would
        // find no views to style.
        initView();
        registerNightModeListener();

    }

    protected void initView() {
        mMessageView = ((TextView) findViewById(R.id.msg_tv));
        mPositiveButton = (TextView) findViewById(R.id.confirm);
        // The default action only dismisses; setPositiveButtonListener replaces it.
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPermissionDialog.this.dismiss();
            }
        });
        mMarskView = findViewById(R.id.masking_view);
        mMarskView.setVisibility(View.GONE);
    }

    /**
     * Null or empty text is ignored, so the layout's default message stays.
     */
    public void setMessage(String msg) {
        if ( TextUtils.isEmpty(msg) ) {
            return;
        }
        if (mMessageView != null) {
            mMessageView.setText(msg);
        }
    }

    /**
     * This overload has no null check, so it needs onCreate to have run, which means the dialog
     * must already be shown.
     */
    public void setMessage(int id) {
        mMessageView.setText(id);
    }

    public void setPositiveButtonText(String s) {
        mPositiveButton.setText(s);
    }

    /**
     * A call made before onCreate is dropped, and initView would then install the dismiss listener
     * in any case.
     */
    public void setPositiveButtonListener(View.OnClickListener listener) {
        if (mPositiveButton != null) {
            mPositiveButton.setOnClickListener(listener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog and, for an Activity context, finishes the host; returning
        // false reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
