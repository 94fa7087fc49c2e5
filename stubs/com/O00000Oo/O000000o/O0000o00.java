// Stand-in for a class of the logging library that the first commit reaches under obfuscated names
// (com.O00000Oo.O000000o), written from its one caller, com.zensanor.commonlib.utils.LogUtil: the logger
// that holds the registered printers.
package com.O00000Oo.O000000o;

import java.util.ArrayList;
import java.util.List;

public final class O0000o00 {

    private static final List<Object> printers = new ArrayList<>();

    private O0000o00() {
    }

    /** Registers a printer in the boxed format. */
    public static synchronized void O000000o(O000000o printer) {
        printers.add(printer);
    }

    /** Registers a printer in the one-line format. */
    public static synchronized void O000000o(O00000o0 printer) {
        printers.add(printer);
    }
}
