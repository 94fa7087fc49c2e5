package com.veltetor.starunion.utils;

import com.veltetor.base.model.INoProGuard;

/**
 * A jump the task-center page asks for: a deep link or H5 URL, its kind and the page title.
 */
public class TaskCenterH5Bean implements INoProGuard {
    public String jumpUrl;
    public int jumpType;
    public String title;
}
