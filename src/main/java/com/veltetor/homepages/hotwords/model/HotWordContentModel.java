/*
 * Plain holder for one hot word entry filled by fastjson parsing; HotWordModel.convert copies its
 * title, style, flags and jump data into entities, but not url.
 */
package com.veltetor.homepages.hotwords.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.base.model.INoProGuard;
import com.veltetor.jump.JumpBean;

/**
 * 热词的单条内容，服务端的 jump 字段映射到 jumpBean
 */
public class HotWordContentModel implements INoProGuard {
    public String title;
    public String color;
    public String preIconUrl;
    public int icon;
    public int isStatistics;
    @JSONField(name = "jump")
    public JumpBean jumpBean;
    public String url;
}
