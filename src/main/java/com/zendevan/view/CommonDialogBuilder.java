/*
 * Inflates a message dialog once, in the constructor, and keeps its three text views. Callers set
 * the texts and a button listener through chained setters, then call show. The listener is read
 * only when a button is tapped, so it can be set or changed after the dialog is shown.
 */
package com.zendevan.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zendevan.R;

/**
 * A message with a cancel and a confirm button. A cancel tap closes the dialog itself; a confirm
 * tap is left to the listener.
 */
public class CommonDialogBuilder {

    public interface OnButtonClickListener {
        void onNegativeClick(CommonDialogBuilder builder);

        void onPositiveClick(CommonDialogBuilder builder);
    }

    private final BaseDialog dialog;
    private final TextView messageView;
    private final TextView negativeView;
    private final TextView positiveView;
    private OnButtonClickListener listener;

    private CommonDialogBuilder(Activity activity) {
        dialog = new BaseDialog(activity, R.style.uc_customDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.uc_dialog_common, null);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        negativeView = (TextView) view.findViewById(R.id.tv_cancel);
        positiveView = (TextView) view.findViewById(R.id.tv_confirm);
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener sees the dialog already closed.
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegativeClick(CommonDialogBuilder.this);
                }
            }
        });
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the dialog stays open until the listener dismisses it through
                // getDialog. Without one, a confirm tap just closes it.
                if (listener != null) {
                    listener.onPositiveClick(CommonDialogBuilder.this);
                } else {
                    dialog.dismiss();
                }
            }
        });
        // Each builder owns exactly one dialog, and its content is in place before any show call.
        dialog.setContentView(view, dialog.createLayoutParams());
    }

    public static CommonDialogBuilder create(Activity activity) {
        return new CommonDialogBuilder(activity);
    }

    public CommonDialogBuilder setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * Takes a string resource, while setPositiveText takes plain text.
     */
    public CommonDialogBuilder setNegativeText(int resId) {
        negativeView.setText(resId);
        return this;
    }

    public CommonDialogBuilder setPositiveText(String text) {
        positiveView.setText(text);
        return this;
    }

    public CommonDialogBuilder setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    public BaseDialog getDialog() {
        return dialog;
    }

    public CommonDialogBuilder show() {
        dialog.show();
        return this;
    }
}
