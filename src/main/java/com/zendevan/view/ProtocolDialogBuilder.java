/*
 * Builds and shows a consent dialog: the private constructor inflates uc_dialog_protocol into a
 * BaseDialog and keeps its four text views, each setter changes one view or one dialog flag and
 * returns the builder for chaining, and show() displays it. The button handlers read the listener
 * field only when clicked, so setOnButtonClickListener works whether it is called before or after
 * show(). Each handler dismisses first and only then calls the listener with this builder, so the
 * listener runs with the dialog already closed.
 */
package com.zendevan.view;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zendevan.R;

/**
 * The protocol dialog: a title, a text with protocol links, disagree and agree. Either button
 * closes it.
 */
public class ProtocolDialogBuilder {

    public interface OnButtonClickListener {
        void onNegativeClick(ProtocolDialogBuilder builder);

        void onPositiveClick(ProtocolDialogBuilder builder);
    }

    private final BaseDialog dialog;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView negativeView;
    private final TextView positiveView;
    /**
     * Null until set; both click handlers check it, so without a listener a button only closes the
     * dialog.
     */
    private OnButtonClickListener listener;

    private ProtocolDialogBuilder(Activity activity) {
        dialog = new BaseDialog(activity, R.style.uc_customDialog);
        // Inflated with no parent, so the root's own layout params are dropped; the params from
        // dialog.createLayoutParams() are applied when the view becomes the dialog's content.
        View view = LayoutInflater.from(activity).inflate(R.layout.uc_dialog_protocol, null);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        negativeView = (TextView) view.findViewById(R.id.tv_cancel);
        positiveView = (TextView) view.findViewById(R.id.tv_confirm);
        // Without LinkMovementMethod, link spans in the content text would be drawn but would not
        // react to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegativeClick(ProtocolDialogBuilder.this);
                }
            }
        });
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositiveClick(ProtocolDialogBuilder.this);
                }
            }
        });
        dialog.setContentView(view, dialog.createLayoutParams());
    }

    /**
     * The only way to get a builder; each call creates a new dialog and inflates a new view tree.
     */
    public static ProtocolDialogBuilder create(Activity activity) {
        return new ProtocolDialogBuilder(activity);
    }

    public ProtocolDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ProtocolDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ProtocolDialogBuilder setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ProtocolDialogBuilder setTitleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public ProtocolDialogBuilder setContent(CharSequence content) {
        contentView.setText(content);
        return this;
    }

    /**
     * The unit is scaled pixels, so the size follows the user's font scale: 14 gives 14sp, larger
     * on a device set to large text.
     */
    public ProtocolDialogBuilder setContentTextSize(int sp) {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public ProtocolDialogBuilder setContentColor(int color) {
        contentView.setTextColor(color);
        return this;
    }

    public ProtocolDialogBuilder setNegativeText(String text) {
        negativeView.setText(text);
        return this;
    }

    public ProtocolDialogBuilder setNegativeTextColor(int color) {
        negativeView.setTextColor(color);
        return this;
    }

    public ProtocolDialogBuilder setPositiveText(String text) {
        positiveView.setText(text);
        return this;
    }

    public ProtocolDialogBuilder setPositiveTextColor(int color) {
        positiveView.setTextColor(color);
        return this;
    }

    public ProtocolDialogBuilder setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ProtocolDialogBuilder show() {
        dialog.show();
        return this;
    }
}
