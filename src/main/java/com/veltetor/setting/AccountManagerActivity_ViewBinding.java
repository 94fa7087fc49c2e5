/*
 * Binds the title bar and content fields of AccountManagerActivity and wires the linear_logoff row
 * to onLogOffClick through a DebouncingOnClickListener. Each lookup is required, so a missing id
 * or wrong view type throws during binding. The row is kept in logoffView so unbind can remove its
 * listener. unbind nulls the target and the fields, and it throws IllegalStateException if called
 * again.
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
import com.veltetor.view.TitleBarLayout;

public class AccountManagerActivity_ViewBinding implements Unbinder {
    private AccountManagerActivity target;
    /**
     * Kept only so unbind can remove the click listener it set.
     */
    private View logoffView;

    @UiThread
    public AccountManagerActivity_ViewBinding(final AccountManagerActivity target, View source) {
        this.target = target;

        target.mTitleBarLayout = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBarLayout'", TitleBarLayout.class);
        target.mAccountManagerContent = Utils.findRequiredViewAsType(source, R.id.account_setting_content, "field 'mAccountManagerContent'", LinearLayout.class);
        // The quoted method name appears in the error message if the row is missing from the
        // layout.
        this.logoffView = Utils.findRequiredView(source, R.id.linear_logoff, "method 'onLogOffClick'");
        // The debouncing listener drops repeat clicks that arrive in quick succession before
        // onLogOffClick is called.
        this.logoffView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLogOffClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AccountManagerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleBarLayout = null;
        target.mAccountManagerContent = null;

        // The anonymous listener holds the final target, so removing it stops the row from keeping
        // the activity alive.
        this.logoffView.setOnClickListener(null);
        this.logoffView = null;
    }
}
