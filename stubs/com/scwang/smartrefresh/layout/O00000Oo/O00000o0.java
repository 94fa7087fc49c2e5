// Stand-in for the pull-to-refresh library's refresh listener, which the first commit reaches under
// obfuscated names (com.scwang.smartrefresh.layout.O00000Oo.O00000o0): called when a pull starts a
// refresh.
package com.scwang.smartrefresh.layout.O00000Oo;

import com.scwang.smartrefresh.layout.O000000o.O0000Oo;

public interface O00000o0 {

    void a_(O0000Oo refreshLayout);
}
