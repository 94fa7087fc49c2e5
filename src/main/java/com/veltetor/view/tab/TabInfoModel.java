package com.veltetor.view.tab;

import android.graphics.Bitmap;

/**
 * One card of the tab switcher: the tab's id, address, title, icon and page picture.
 */
public class TabInfoModel {
    public long tabId;
    public String url;
    public String title;
    public Bitmap icon;
    public Bitmap screenshot;
}
