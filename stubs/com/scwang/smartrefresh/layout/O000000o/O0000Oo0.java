// Stand-in for the pull-to-refresh library's refresh kernel type, which the first commit reaches under
// obfuscated names (com.scwang.smartrefresh.layout.O000000o.O0000Oo0): the handle that a layout gives its
// header in onInitialized. UIRefreshLayout is one.
package com.scwang.smartrefresh.layout.O000000o;

public interface O0000Oo0 {
}
