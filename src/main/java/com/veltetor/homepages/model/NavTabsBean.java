/*
 * Holds the bottom bar model that fastjson reads from the JSON key bottombar.
 */
package com.veltetor.homepages.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.base.model.INoProGuard;
import com.veltetor.bottomnav.model.BottomBarModel;

public class NavTabsBean implements INoProGuard {

    @JSONField(name = "bottombar")
    public BottomBarModel bottombar;

}
