// Stand-in for the feedback2345 SDK's permission-result callback (not served by any registry), under
// the obfuscated name the app calls: O000000o(granted).
package com.feedback2345.sdk;

public interface O00000o0_2 {

    void O000000o(boolean granted);
}
