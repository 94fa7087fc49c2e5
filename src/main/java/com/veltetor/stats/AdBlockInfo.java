/*
 * Plain data holder whose public fields reportAdBlocked copies into an ad-block report.
 */
package com.veltetor.stats;

public class AdBlockInfo {
    public String url;
    public static long INVALID_TIME = -10000;
    public int adBlockCount;
    public long adTag;
    public String urlRefer;
}
