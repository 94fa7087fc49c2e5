/*
 * Connects MessageManagerActivity's annotated fields and handler methods to the views under a
 * given root, and undoes that on unbind. The constructor looks up each id, checks the class where
 * one is given, and stores the view in the activity's field. It hooks the news push row's click
 * and the switch's checked change to the activity's handlers. The two listener views are also kept
 * here, so unbind can detach their listeners after the activity fields are cleared.
 */
package com.veltetor.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltetor.R;
import com.veltetor.base.widget.SwitchButton;
import com.veltetor.view.TitleBarLayout;

public class MessageManagerActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private MessageManagerActivity target;

    private View newsPushBarView;
    private View newsPushNotifyView;

    @UiThread
    public MessageManagerActivity_ViewBinding(final MessageManagerActivity target, View source) {
        this.target = target;

        // The quoted description names the field, and the method where there is one, in the
        // exception thrown when the id is missing or, for the AsType lookups, has the wrong class.
        target.mTitleBarLayout = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBarLayout'", TitleBarLayout.class);
        target.mShadowTop = Utils.findRequiredView(source, R.id.shadow_top, "field 'mShadowTop'");
        target.mMessageManagerContent = Utils.findRequiredViewAsType(source, R.id.message_manager_content, "field 'mMessageManagerContent'", LinearLayout.class);
        View view = Utils.findRequiredView(source, R.id.news_push_bar, "field 'mNewsPushBar' and method 'onNewsPushBarClicked'");
        target.mNewsPushBar = Utils.castView(view, R.id.news_push_bar, "field 'mNewsPushBar'", LinearLayout.class);
        newsPushBarView = view;
        // ButterKnife's debouncing listener drops a further click that arrives before its posted
        // re-enable has run.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNewsPushBarClicked();
            }
        });
        target.mNewsPushText = Utils.findRequiredViewAsType(source, R.id.new_push_text, "field 'mNewsPushText'", TextView.class);
        // Reuses the local for the switch, which is then treated as a CompoundButton to receive
        // checked changes.
        view = Utils.findRequiredView(source, R.id.news_push_notify_checkbox, "field 'mNewsPush' and method 'onNewsPushNotifyCheckedChanged'");
        target.mNewsPush = Utils.castView(view, R.id.news_push_notify_checkbox, "field 'mNewsPush'", SwitchButton.class);
        newsPushNotifyView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onNewsPushNotifyCheckedChanged(isChecked);
            }
        });
        target.mDivider1 = Utils.findRequiredView(source, R.id.divider_1, "field 'mDivider1'");
        target.mDivider2 = Utils.findRequiredView(source, R.id.divider_2, "field 'mDivider2'");
        target.mShortLine1 = Utils.findRequiredView(source, R.id.line_short_1, "field 'mShortLine1'");
    }

    @CallSuper
    @Override
    public void unbind() {
        MessageManagerActivity target = this.target;
        // A second unbind throws here instead of repeating the cleanup.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's view references; any use of them after unbind
        // meets null.
        target.mTitleBarLayout = null;
        target.mShadowTop = null;
        target.mMessageManagerContent = null;
        target.mNewsPushBar = null;
        target.mNewsPushText = null;
        target.mNewsPush = null;
        target.mDivider1 = null;
        target.mDivider2 = null;
        target.mShortLine1 = null;

        // Listeners are detached from the kept views so they no longer call into the released
        // activity.
        newsPushBarView.setOnClickListener(null);
        newsPushBarView = null;
        ((CompoundButton) newsPushNotifyView).setOnCheckedChangeListener(null);
        newsPushNotifyView = null;
    }
}
