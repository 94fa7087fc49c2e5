package com.veltetor.soload;

import com.veltetor.compats.PlayerSoLoader;

/**
 * Tells whether the video player's native libraries have been loaded.
 */
public class PlayerLoader implements PlayerSoLoader {

    private static final PlayerLoader playerLoader = new PlayerLoader();

    public static PlayerLoader getPlayerLoader() {
        return playerLoader;
    }

    @Override
    public boolean isInitialized() {
        return SoLoadManager.getInstance().isLoaded();
    }
}
