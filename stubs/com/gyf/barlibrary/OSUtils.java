// Stand-in for the status-bar library's OSUtils (com.gyf.barlibrary), written from its caller
// BaseActivity: tells whether the system is Meizu's Flyme 4 or later, from the build's display id
// (for example "Flyme OS 4.5.4.2U").
package com.gyf.barlibrary;

import android.os.Build;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OSUtils {

    private OSUtils() {
    }

    public static boolean isFlymeOS4Later() {
        String display = Build.DISPLAY;
        if (display == null || !display.toLowerCase(Locale.ROOT).contains("flyme")) {
            return false;
        }
        Matcher version = Pattern.compile("(\\d+)").matcher(display);
        return version.find() && Integer.parseInt(version.group(1)) >= 4;
    }
}
