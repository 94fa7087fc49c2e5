/*
 * Small helpers for the drag grid: moving one element within a list and measuring half of a view's
 * width or height.
 */
package com.veltetor.homepages.navsiteutils;

import android.view.View;

import com.veltetor.homepages.model.NavSite;

import java.util.List;

public class NavSiteListUtils {

    public static void moveItem(List<NavSite> sites, int from, int to) {
        if (sites == null) {
            return;
        }

        // Removal happens first, so to counts positions in the shortened list. Moving from 0 to 2
        // on A, B, C gives B, C, A.
        NavSite tmp = sites.remove(from);
        sites.add(to, tmp);
    }


    /**
     * Retrieves half the width of the view */
    public static float halfWidth(View view) {
        if (view == null) {
            return 0;
        }

        // The integer division happens before the value widens to float, so a width of 101 gives
        // 50.
        return Math.abs((view.getRight() - view.getLeft()) / 2);
    }

    /**
     * Retrieves half the height of the view */
    public static float halfHeight(View view) {
        if (view == null) {
            return 0;
        }

        return Math.abs((view.getBottom() - view.getTop()) / 2);
    }

}
