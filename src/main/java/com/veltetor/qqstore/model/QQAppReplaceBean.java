package com.veltetor.qqstore.model;

import com.veltetor.base.model.INoProGuard;

/**
 * The app store's answer to a replace-app lookup: the store's package of the app being downloaded.
 */
public class QQAppReplaceBean implements INoProGuard {
    public Head head;
    public Body body;

    public static class Head implements INoProGuard {
        public int code;
        public String msg;
        public boolean replaceTag;
    }

    public static class Body implements INoProGuard {
        public QQAppBodyBO.QQAppInfoBO appInfo;
    }
}
