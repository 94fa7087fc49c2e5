/*
 * Single instance of ZipResourceManager that only supplies fixed names: the bundled zip asset,
 * unzip and cache folders, stored keys and a fallback URL, while the unpacking and lookup logic is
 * inherited. HomeWebViewManager loads its local page from the inherited getHtmlPath.
 */
package com.veltetor.homepages;

import com.veltetor.base.utils.LogUtils;

public class OfflineWebResource extends ZipResourceManager {
    protected static volatile OfflineWebResource instance;

    public static OfflineWebResource getInstance() {
        if (instance == null) {
            synchronized (OfflineWebResource.class) {
                if (instance == null) {
                    instance = new OfflineWebResource();
                }
            }
        }
        return instance;
    }

    private OfflineWebResource() {
    }

    @Override
    public synchronized void checkResources() {
        // Runs the inherited check under this instance's lock, then logs.
        super.checkResources();
        LogUtils.logWithTag("initBrowser", "init MyWebRes");
    }

    @Override
    public String getMd5Key() {
        return "webzipkey";
    }

    @Override
    public String getHtmlEntry() {
        return "";
    }

    @Override
    public String getZipAssetName() {
        return "menu.zip";
    }

    @Override
    public String getUnzipDirName() {
        return "mywebzip";
    }

    @Override
    public String getCacheDirName() {
        return "mywebcache";
    }

    @Override
    public String getDefaultUrl() {
        return "http://admin.example/h5/menu.html";
    }

    @Override
    public String getRemoteKey() {
        return "remotemyweb";
    }


}
