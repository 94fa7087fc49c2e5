/*
 * A bare dialog in the uc_customDialog style, with its content left to callers.
 */
package com.zendevan.view;

import android.app.Dialog;
import android.content.Context;

import com.zendevan.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.uc_customDialog);
    }
}
