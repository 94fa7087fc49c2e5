// Stand-in for a class of the logging library that the first commit reaches under obfuscated names
// (com.O00000Oo.O000000o), written from its one caller, com.zensanor.commonlib.utils.LogUtil: a log
// printer that writes in the boxed format O0000o. The caller decides, per priority and tag, whether an
// entry is printed.
package com.O00000Oo.O000000o;

public abstract class O000000o {

    final O0000o format;

    public O000000o(O0000o format) {
        this.format = format;
    }

    public abstract boolean isLoggable(int priority, String tag);
}
