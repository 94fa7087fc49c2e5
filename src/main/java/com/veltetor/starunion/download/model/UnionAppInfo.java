package com.veltetor.starunion.download.model;

/**
 * An app a reward page offers: its button on the page, package, download URL and the action asked
 * for (1 download, 4 open the file, 5 start earning).
 */
public class UnionAppInfo {
    private String btnId;
    private String packageName;
    private String url;
    private int action;

    public String getBtnId() {
        return btnId;
    }

    public void setBtnId(String btnId) {
        this.btnId = btnId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
