/*
 * Keeps one process-wide loader that, once given a directory, loads each .so file in it on a
 * background thread and records whether all succeeded. Callers set the directory first, then call
 * startLoad, and isLoaded reports the outcome. A failed run leaves loaded false, so a later
 * startLoad tries again.
 */
package com.veltetor.soload;

import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.LogUtils;

import java.io.File;

/**
 * Loads the video player's native libraries, the .so files kept in the app's player_so
 * directory, off the main thread. The player counts as ready once they all loaded.
 */
public class SoLoadManager {

    /**
     * Double-checked locking: volatile lets threads that skip the lock see the fully built
     * instance.
     */
    private static volatile SoLoadManager instance;
    private File directory;
    private volatile boolean loaded;
    private volatile boolean loading;

    public static SoLoadManager getInstance() {
        if (instance == null) {
            synchronized (SoLoadManager.class) {
                if (instance == null) {
                    instance = new SoLoadManager();
                }
            }
        }
        return instance;
    }

    void setDirectory(File directory) {
        this.directory = directory;
    }

    boolean isLoaded() {
        return loaded;
    }

    public void startLoad() {
        // startLoad before setDirectory does nothing.
        if (loaded || loading || directory == null) {
            return;
        }
        loading = true;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loaded = loadAll(directory);
                loading = false;
            }
        });
    }

    /**
     * Files load in the order listFiles gives, and the first failure ends the run with false. A
     * directory with no .so file returns false, and so does an unreadable path, where listFiles
     * returns null.
     */
    private static boolean loadAll(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return false;
        }
        boolean found = false;
        for (File file : files) {
            if (!file.getName().endsWith(".so")) {
                continue;
            }
            found = true;
            try {
                System.load(file.getAbsolutePath());
            } catch (Throwable e) {
                LogUtils.e("SoLoadManager", e);
                return false;
            }
        }
        return found;
    }
}
