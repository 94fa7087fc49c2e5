// Stand-in for a class of the logging library that the first commit reaches under obfuscated names
// (com.O00000Oo.O000000o), written from its one caller, com.zensanor.commonlib.utils.LogUtil: the plain
// one-line log format, which only carries a tag; built by O00000Oo.O000000o() ... .O000000o().
package com.O00000Oo.O000000o;

public class O00000Oo {

    final String tag;

    private O00000Oo(O000000o builder) {
        tag = builder.tag;
    }

    /** A new builder. */
    public static O000000o O000000o() {
        return new O000000o();
    }

    public static class O000000o {
        private String tag;

        public O000000o O000000o(String tag) {
            this.tag = tag;
            return this;
        }

        public O00000Oo O000000o() {
            return new O00000Oo(this);
        }
    }
}
