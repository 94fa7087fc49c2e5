// Stand-in for a class of the logging library that the first commit reaches under obfuscated names
// (com.O00000Oo.O000000o), written from its one caller, com.zensanor.commonlib.utils.LogUtil: a log
// printer that writes in the one-line format O00000Oo. The caller decides, per priority and tag,
// whether an entry is printed.
package com.O00000Oo.O000000o;

public abstract class O00000o0 {

    final O00000Oo format;

    public O00000o0(O00000Oo format) {
        this.format = format;
    }

    public abstract boolean isLoggable(int priority, String tag);
}
