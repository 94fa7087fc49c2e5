/*
 * Shows a bottom-anchored, full-width dialog with two image-loading choices, only_data and never.
 * Clicking either choice writes it to WebConfig, dismisses the dialog and shows a toast. A stats
 * event is sent only when the dialog was opened from the homepage and a homepage listener is
 * registered. The selected look of both options and the divider color are redrawn from WebConfig's
 * night-mode flag on create and on every show.
 */
package com.veltetor.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.veltetor.Browser;
import com.veltetor.HomePageListener;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.webframe.WebConfig;
import com.veltetor.widget.CustomToast;

public class ImageModeDialog extends Dialog implements View.OnClickListener{

    private SharedPreferences preferences;
    /**
     * Set at construction; together with a registered homepage listener, it decides whether
     * onClick reports a stats event.
     */
    private boolean fromHomepage;

    public ImageModeDialog(@NonNull Context context, boolean fromHomepage) {
        super(context, R.style.share_dialog);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Window window = getWindow();
        this.fromHomepage = fromHomepage;
        // getWindow can return null, so gravity is applied only when a window exists.
        if (window != null){
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_image_popup_layout);
        findViewById(R.id.only_data).setOnClickListener(this);
        findViewById(R.id.never).setOnClickListener(this);
        refreshImageModeState();
    }

    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width and height are set after super.show(), so the dialog spans the screen width
            // and is as tall as its layout. The refresh that follows makes a reused dialog reflect
            // the current WebConfig flag.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            refreshImageModeState();
        }
    }

    @Override
    public void onClick(View v) {

        // Looked up on every click but never called; only its presence is tested before reporting
        // stats.
        HomePageListener homePageListener =
                ServiceRegistry.getInstance().getService(
                        "BrowserActivity_Homepage",
                        HomePageListener.class);

        switch (v.getId()) {
            case R.id.only_data:
                WebConfig.setImageModeOnlyData();
                dismiss();
                CustomToast.showShortText(Browser.getApplication(),Browser.getApplication().getString(R.string.only_data_image_text_toast));
                if(homePageListener != null && fromHomepage) {
                    StatsReporter.onEvent(new String[]{});
                }
                break;
            case R.id.never:
                WebConfig.setImageModeNever();
                dismiss();
                CustomToast.showShortText(Browser.getApplication(),Browser.getApplication().getString(R.string.never_image_text_toast));
                if(homePageListener != null && fromHomepage) {
                    StatsReporter.onEvent(new String[]{});
                }
                break;
        }
    }

    private void refreshImageModeState() {
        // Both options and the divider follow one flag. When it is true, both options are selected
        // and the divider uses B051; when false, neither is selected and the divider uses B050.
        boolean displayImages = WebConfig.getInstance().isNightMode();
        findViewById(R.id.only_data).setSelected(displayImages);
        findViewById(R.id.never).setSelected(displayImages);
        findViewById(R.id.diliver).setBackgroundResource(displayImages ? R.color.B051 : R.color.B050);
    }
}
