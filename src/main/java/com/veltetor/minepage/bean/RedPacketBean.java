/*
 * Carries the red packet answer to the page: a status code, whether the packet may be shown, and
 * its image address.
 */
package com.veltetor.minepage.bean;

import com.veltetor.base.model.INoProGuard;

/**
 * jsx_canShowRedPacket 的返回：code 200 时 data 有效
 */
public class RedPacketBean implements INoProGuard {
    public int code;
    public RedPacketDataBean data;

    public static class RedPacketDataBean implements INoProGuard {
        public boolean canShow;
        public String imgUrl;
    }
}
