// Stand-in for a class of the logging library that the first commit reaches under obfuscated names
// (com.O00000Oo.O000000o), written from its one caller, com.zensanor.commonlib.utils.LogUtil: the boxed
// "pretty" log format, built by O0000o.O000000o() ... .O000000o().
package com.O00000Oo.O000000o;

public class O0000o {

    final boolean showThreadInfo;
    final int methodCount;
    final int methodOffset;
    final String tag;

    private O0000o(O000000o builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        tag = builder.tag;
    }

    /** A new builder. */
    public static O000000o O000000o() {
        return new O000000o();
    }

    public static class O000000o {
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private int methodOffset;
        private String tag;

        /** Whether each entry shows the thread that logged it. */
        public O000000o O000000o(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        /** How many stack frames each entry shows. */
        public O000000o O000000o(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        /** How many stack frames to skip before the ones shown. */
        public O000000o O00000Oo(int methodOffset) {
            this.methodOffset = methodOffset;
            return this;
        }

        public O000000o O000000o(String tag) {
            this.tag = tag;
            return this;
        }

        public O0000o O000000o() {
            return new O0000o(this);
        }
    }
}
