/*
 * Builds a Dialog in the dialog style from a layout and binds the message, positive, negative and
 * divider views by fixed ids. Any of these ids may be absent from a caller's layout, so each field
 * may be null and every setter skips a missing view. Both buttons start out closing the dialog;
 * setting a listener replaces that, so a replacing listener has to dismiss the dialog itself if it
 * should close.
 */
package com.veltetor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veltetor.R;

/**
 * The app's message dialog: a message, a positive and a negative button, in the default layout or
 * in one given by the caller that holds the same ids. A button with no listener closes the dialog.
 */
public class CustomDialog extends Dialog {
    private final TextView messageView;
    private final TextView positiveView;
    private final TextView negativeView;
    private final View dividerView;

    public CustomDialog(Context context) {
        this(context, R.layout.dialog_custom);
    }

    public CustomDialog(Context context, int layoutId) {
        super(context, R.style.dialog);
        // Content is set before the lookups, since findViewById searches the content just set.
        setContentView(layoutId);
        messageView = (TextView) findViewById(R.id.dialog_message);
        positiveView = (TextView) findViewById(R.id.dialog_positive);
        negativeView = (TextView) findViewById(R.id.dialog_negative);
        dividerView = findViewById(R.id.divider_vertical);
        // One shared default listener, kept only until a caller installs its own.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        if (positiveView != null) positiveView.setOnClickListener(dismiss);
        if (negativeView != null) negativeView.setOnClickListener(dismiss);
    }

    public void setMessage(String message) {
        if (messageView != null) messageView.setText(message);
    }

    public void setMessage(int resId) {
        if (messageView != null) messageView.setText(resId);
    }

    public void setPositiveText(String text) {
        if (positiveView != null) positiveView.setText(text);
    }

    public void setPositiveText(int resId) {
        if (positiveView != null) positiveView.setText(resId);
    }

    public void setNegativeText(String text) {
        if (negativeView != null) negativeView.setText(text);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the dialog's context.
     */
    public void setPositiveColor(int colorResId) {
        if (positiveView != null) positiveView.setTextColor(getContext().getResources().getColor(colorResId));
    }

    public void setDividerEnabled(boolean enabled) {
        // GONE rather than INVISIBLE, so the hidden divider takes no room.
        if (dividerView != null) dividerView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnPositiveClickListener(View.OnClickListener listener) {
        if (positiveView != null) positiveView.setOnClickListener(listener);
    }

    /**
     * This and the next four setters are other names for setOnPositiveClickListener and behave the
     * same way.
     */
    public void setPositiveClickListener(View.OnClickListener listener) {
        setOnPositiveClickListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        setOnPositiveClickListener(listener);
    }

    public void setPositiveButton(View.OnClickListener listener) {
        setOnPositiveClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        setOnPositiveClickListener(listener);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        setOnPositiveClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        if (negativeView != null) negativeView.setOnClickListener(listener);
    }

    /**
     * This and setCancelClickListener are other names for setNegativeListener.
     */
    public void setNegativeButton(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    /** Hides the title of a layout that has one (id dialog_title). */
    public void hideTitle() {
        // Looked up on each call rather than kept in a field, so a layout without a title is left
        // as it is.
        View title = findViewById(R.id.dialog_title);
        if (title != null) title.setVisibility(View.GONE);
    }

    /** Shows the icon in a layout that has one (id dialog_icon). */
    public void setIcon(int resId) {
        View icon = findViewById(R.id.dialog_icon);
        // The instanceof test also fails on null, so a missing view or a view that is not an image
        // is ignored.
        if (icon instanceof android.widget.ImageView) ((android.widget.ImageView) icon).setImageResource(resId);
    }
}
