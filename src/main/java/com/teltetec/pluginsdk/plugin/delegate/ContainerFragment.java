package com.teltetec.pluginsdk.plugin.delegate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The host's place for a plug-in page: a fragment whose view holds the page that the plug-in
 * provides. The news plug-in is not part of this app, so the container stays empty and the
 * calls that the plug-in page would answer (refresh, channel scrolling) do nothing.
 */
public class ContainerFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Asks the plug-in page to reload its list; without the plug-in there is no list. */
    public void refreshCurrentNewsList() {
    }

    /** Asks the plug-in page to show the channel; without the plug-in there are no channels. */
    public void scrollToChannel(String channel) {
    }

    public void scrollToFirstChannelNoSmoothScroll() {
    }
}
