package com.teltetec.shell;

import android.os.Bundle;

import com.teltetec.pluginsdk.plugin.delegate.ContainerFragment;

/**
 * The shell of the news plug-in: it hands out the plug-in's pages as ContainerFragments. The
 * plug-in itself (a separate program) is not part of this app, so a container holds only the
 * arguments the plug-in would receive and shows an empty page, and the news list has none.
 */
public class StarNewsShell {

    /** The short-video page of the news plug-in. */
    public static ContainerFragment getNewsFragment(String mediaId, String mainId, String subId, int type) {
        Bundle args = new Bundle();
        args.putString("mediaId", mediaId);
        args.putString("mainId", mainId);
        args.putString("subId", subId);
        args.putInt("type", type);
        ContainerFragment fragment = new ContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The news list page of the news plug-in: null while no news plug-in is loaded, as in this build. */
    public static ContainerFragment getNewsListFragment(String mediaId, boolean showChannels) {
        return null;
    }
}
