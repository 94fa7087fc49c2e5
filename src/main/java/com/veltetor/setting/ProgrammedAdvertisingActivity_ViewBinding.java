/*
 * Connects ProgrammedAdvertisingActivity's annotated fields to the views under a given root and
 * routes clicks on the advertising row to the activity's handler; unbind reverses this. Each
 * lookup throws if its id is missing or its view has the wrong class, so once the constructor
 * returns, every bound field holds a view. Only the row gets a listener; the switch is bound as a
 * field alone.
 */
package com.veltetor.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltetor.R;
import com.veltetor.base.widget.SwitchButton;
import com.veltetor.view.TitleBarLayout;

public class ProgrammedAdvertisingActivity_ViewBinding implements Unbinder {
    private ProgrammedAdvertisingActivity target;

    /**
     * Kept so that unbind can remove the row's click listener after the activity fields are gone.
     */
    private View barView;

    @UiThread
    public ProgrammedAdvertisingActivity_ViewBinding(final ProgrammedAdvertisingActivity target, View source) {
        this.target = target;

        target.mTitleBarLayout = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBarLayout'", TitleBarLayout.class);
        target.mProgrammedAdvertisingContent = Utils.findRequiredViewAsType(source, R.id.programmed_advertising_content, "field 'mProgrammedAdvertisingContent'", LinearLayout.class);
        target.mShadowView = Utils.findRequiredView(source, R.id.shadow_top, "field 'mShadowView'");
        target.mMaskingView = Utils.findRequiredView(source, R.id.masking_view, "field 'mMaskingView'");
        View view = Utils.findRequiredView(source, R.id.ll_programmed_advertising_bar, "field 'mProgrammedAdvertisingBar' and method 'onClickProgrammedAdvertisingBar'");
        target.mProgrammedAdvertisingBar = Utils.castView(view, R.id.ll_programmed_advertising_bar, "field 'mProgrammedAdvertisingBar'", LinearLayout.class);
        barView = view;
        // The debouncing listener ignores a repeat click that arrives before its posted re-enable
        // runs. This is in addition to the activity's own fast-click check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickProgrammedAdvertisingBar();
            }
        });
        target.mProgrammedAdvertisingCheckbox = Utils.findRequiredViewAsType(source, R.id.programmed_advertising_checkbox, "field 'mProgrammedAdvertisingCheckbox'", SwitchButton.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ProgrammedAdvertisingActivity target = this.target;
        // Clearing the target first makes any second unbind throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleBarLayout = null;
        target.mProgrammedAdvertisingContent = null;
        target.mShadowView = null;
        target.mMaskingView = null;
        target.mProgrammedAdvertisingBar = null;
        target.mProgrammedAdvertisingCheckbox = null;

        // Removing the listener stops later row clicks from reaching the released activity.
        barView.setOnClickListener(null);
        barView = null;
    }
}
