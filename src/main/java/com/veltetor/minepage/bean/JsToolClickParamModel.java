package com.veltetor.minepage.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * h5 jsx_onToolClick 的参数，toolType 为工具编号
 */
public class JsToolClickParamModel implements INoProGuard {
    public String toolType;
}
