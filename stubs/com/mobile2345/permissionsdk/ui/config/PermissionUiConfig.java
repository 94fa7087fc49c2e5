// Stand-in for the mobile2345 permission SDK's public dialog config (not served by any registry). The
// app fills the readable fields; before a dialog shows, toDialogConfig() copies them into the
// obfuscated fields the dialogs read.
package com.mobile2345.permissionsdk.ui.config;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.mobile2345.permissionsdk.ui.O000000o.O000000o;
import com.mobile2345.permissionsdk.ui.dialog.AbstractPmsDialog;

public class PermissionUiConfig extends O000000o {

    public Drawable background;
    public String title;
    public String warningTitle;
    public String content;
    public int buttonColor;
    /** The app's own dialog; null shows a plain one. */
    public AbstractPmsDialog dialog;

    public PermissionUiConfig toDialogConfig() {
        String shownTitle = !TextUtils.isEmpty(title) ? title : warningTitle;
        if (!TextUtils.isEmpty(shownTitle)) {
            O0000O0o = shownTitle;
        }
        if (!TextUtils.isEmpty(content)) {
            O00000Oo = content;
        }
        if (background != null) {
            O00000o = background;
        }
        if (buttonColor != 0) {
            O0000Ooo = buttonColor;
        }
        return this;
    }
}
