/*
 * Binds the three views of RestoreBrowserTooltipLayout by id, casting each into the layout's field
 * and attaching a click listener that calls the matching handler. The constructor must run once
 * the children exist, because findRequiredView throws when an id is missing. unbind reverses
 * everything and can succeed only once.
 */
package com.veltetor.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltetor.R;

public class RestoreBrowserTooltipLayout_ViewBinding implements Unbinder {
    private RestoreBrowserTooltipLayout target;

    /**
     * These clicked views are kept so unbind can detach their listeners after the target's fields
     * are cleared.
     */
    private View textClickView;
    private View dismissClickView;
    private View restoreClickView;

    @UiThread
    public RestoreBrowserTooltipLayout_ViewBinding(RestoreBrowserTooltipLayout target) {
        // Uses the layout itself as the root to search for child views.
        this(target, target);
    }

    @UiThread
    public RestoreBrowserTooltipLayout_ViewBinding(final RestoreBrowserTooltipLayout target, View source) {
        this.target = target;

        View view;
        // The description names the field and method, for use in the error message if the view is
        // missing or has the wrong type.
        view = Utils.findRequiredView(source, R.id.text, "field 'mText' and method 'onRestoreTextClick'");
        target.mText = Utils.castView(view, R.id.text, "field 'mText'", TextView.class);
        textClickView = view;
        // ButterKnife's debouncing listener suppresses rapid repeated clicks before calling the
        // handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRestoreTextClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_dismiss, "field 'mDismissView' and method 'onDismissBtnClick'");
        target.mDismissView = Utils.castView(view, R.id.btn_dismiss, "field 'mDismissView'", ImageView.class);
        dismissClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDismissBtnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_restore, "field 'mRestoreBtn' and method 'onRestoreBtnClick'");
        target.mRestoreBtn = Utils.castView(view, R.id.btn_restore, "field 'mRestoreBtn'", Button.class);
        restoreClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRestoreBtnClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RestoreBrowserTooltipLayout target = this.target;
        // A second unbind finds the target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before anything else, so a repeat call fails at the check above
        // instead of clearing fields twice.
        this.target = null;

        target.mText = null;
        target.mDismissView = null;
        target.mRestoreBtn = null;

        // Removing the listeners drops their references to the target layout.
        textClickView.setOnClickListener(null);
        textClickView = null;
        dismissClickView.setOnClickListener(null);
        dismissClickView = null;
        restoreClickView.setOnClickListener(null);
        restoreClickView = null;
    }
}
