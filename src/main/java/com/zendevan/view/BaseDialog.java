/*
 * A Dialog that supplies layout params for its content view; CommonDialogBuilder uses it.
 */
package com.zendevan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Dialog of the module, four fifths of the screen wide.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ViewGroup.LayoutParams createLayoutParams() {
        // Integer math: on a screen 1080 pixels wide, the width is 864.
        int width = getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5;
        return new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
