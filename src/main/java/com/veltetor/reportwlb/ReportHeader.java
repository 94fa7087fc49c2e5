/*
 * Plain data holder with no logic: every field is public and filled by whoever builds the report.
 * localId groups the three device identifiers in a nested object.
 */
package com.veltetor.reportwlb;

import com.veltetor.base.model.INoProGuard;

/**
 * Device and app header of a click report.
 */
public class ReportHeader implements INoProGuard {
    public LocalId localId;
    public String os;
    public String osVersion;
    public String packageName;
    public String appVersion;
    public String appVersionCode;
    public String channelHeader;
    public String uid;
    public String passId;
    public String model;
    public String brand;
    public String appId;

    public static class LocalId implements INoProGuard {
        public String imei;
        public String imsi;
        public String wmac;
    }
}
