package com.veltetor.update;

import com.veltetor.Browser;
import com.tinker.TinkerHelper;

/**
 * Asks the hot-patch service for a patch of this version, at the browser's start.
 */
public class PatchUpdater {

    public static void checkHotPatch() {
        TinkerHelper.fetchPatchUpdate(Browser.getApplication());
    }
}
