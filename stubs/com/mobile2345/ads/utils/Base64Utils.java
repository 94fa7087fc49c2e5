// Stand-in for the mobile2345 ads SDK's Base64Utils (not served by any registry). It names plugin
// classes the code keeps hidden; the stand-in decodes nothing and fails, so the caller's own failure
// path runs.
package com.mobile2345.ads.utils;

public class Base64Utils {

    public static String decode(String encoded) {
        throw new UnsupportedOperationException("the ads SDK's hidden names are not decoded here");
    }
}
