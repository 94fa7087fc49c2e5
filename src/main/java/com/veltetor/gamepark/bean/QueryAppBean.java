package com.veltetor.gamepark.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * Whether an app is installed: code 200 with its version code, 407 not installed, 400 no package.
 */
public class QueryAppBean implements INoProGuard {
    public int code;
    public int versioncode;
}
