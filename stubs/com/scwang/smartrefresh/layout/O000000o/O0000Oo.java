// Stand-in for the pull-to-refresh library's refresh layout type, which the first commit reaches under
// obfuscated names (com.scwang.smartrefresh.layout.O000000o.O0000Oo): the layout as its header and its
// refresh listener see it. UIRefreshLayout is one.
package com.scwang.smartrefresh.layout.O000000o;

public interface O0000Oo {
}
