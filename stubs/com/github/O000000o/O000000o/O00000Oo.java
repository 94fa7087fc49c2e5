// Stand-in for the base class of an obfuscated utility SDK's configuration (not served by any
// registry). The app's UtilsBase extends it without adding anything.
package com.github.O000000o.O000000o;

public class O00000Oo {
}
