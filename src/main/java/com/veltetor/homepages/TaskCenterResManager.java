/*
 * Supplies the fixed names and keys that ZipResourceManager needs for the task center zip bundle,
 * and keeps one shared instance. Its empty HTML entry makes the base class pick the first file
 * ending in html in the unpacked folder.
 */
package com.veltetor.homepages;

import com.veltetor.base.utils.LogUtils;

/**
 * 任务中心 资源管理类
 */

public class TaskCenterResManager extends ZipResourceManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    protected static volatile TaskCenterResManager instance = null;

    private TaskCenterResManager() {
    }

    @Override
    public synchronized void checkResources() {
        // super.checkResources only starts a background thread, so this log line runs before the
        // check finishes.
        super.checkResources();
        LogUtils.info("initBrowser", "init TaskCenterRes");
    }

    public static TaskCenterResManager getInstance() {
        if (instance == null) {
            synchronized (TaskCenterResManager.class) {
                if (instance == null) {
                    instance = new TaskCenterResManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getMd5Key() {
        return "taskzipkey";
    }

    @Override
    public String getHtmlEntry() {
        return "";
    }

    @Override
    public String getZipAssetName() {
        return "task.zip";
    }

    @Override
    public String getUnzipDirName() {
        return "taskcenterzip";
    }

    @Override
    public String getCacheDirName() {
        return "taskcentercache";
    }

    @Override
    public String getDefaultUrl() {
        return "http://taskcenter.example/h5/task.html";
    }

    @Override
    public String getRemoteKey() {
        return "remotetaskcenter";
    }
}
