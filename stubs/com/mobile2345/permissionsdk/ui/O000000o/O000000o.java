// Stand-in for the mobile2345 permission SDK's dialog UI config (not served by any registry), under the
// obfuscated names the app's dialogs read. Texts left empty and values left 0 keep the layout's own.
package com.mobile2345.permissionsdk.ui.O000000o;

import android.graphics.drawable.Drawable;

public class O000000o {

    /** Title of the lasting-denial line in the setting dialog. */
    public String O000000o;
    /** Content text. */
    public String O00000Oo;
    /** Rich content, shown instead of the plain text when set. */
    public CharSequence O00000o0;
    /** Background image. */
    public Drawable O00000o;
    /** Dialog title. */
    public String O0000O0o;
    /** Positive button: background resource, else a shape of color O0000Oo0 with corner radius O0000Oo (px). */
    public int O0000OOo;
    public int O0000Oo0;
    public int O0000Oo;
    /** Positive button text and text color. */
    public String O0000OoO;
    public int O0000Ooo;
    /** Negative button: background resource, else a shape of color O0000o0 with corner radius O0000o0O (px). */
    public int O0000o00;
    public int O0000o0;
    public int O0000o0O;
    /** Negative button text and text color. */
    public String O0000o0o;
    public int O0000o;
}
