/*
 * Thin accessors for device identifiers, each read through WlbInfoUtils or StatsReporter using the
 * application context.
 */
package com.veltetor.utils;

import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.Md5Utils;
import com.statistic2345.WlbInfoUtils;

import java.util.UUID;

public class IdentityInfo {

    public static String getImei() {
        return WlbInfoUtils.getIMEI(Browser.getApplication().getApplicationContext(), "");
    }

    public static String getMac() {
        return WlbInfoUtils.getMAC(Browser.getApplication().getApplicationContext(), "");
    }

    public static String getImsi() {
        return WlbInfoUtils.getIMSI(Browser.getApplication().getApplicationContext(), "46000");
    }

    /**
     * Hashes the stats device id. If the hash is empty, a random UUID without dashes (32 hex
     * characters) is returned instead, and since nothing stores it, each such call gives a
     * different value.
     */
    public static String getUniqueId() {
        String imei = StatsReporter.getDeviceId(Browser.getApplication());
        String uniqueId = Md5Utils.md5(imei);
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = UUID.randomUUID().toString().replace("-", "");
        }

        return uniqueId;
    }

    /**
     * Never returns null: a null id from StatsReporter becomes an empty string.
     */
    public static String getSecondaryId() {
        String secondaryId = StatsReporter.getSecondaryId(Browser.getApplication());
        if (secondaryId == null) {
            secondaryId = "";
        }

        return secondaryId;
    }

}
