// Stand-in for the planet big-data report SDK (not served by any registry): keeps the channel it is
// given; nothing is sent.
package com.planet.light2345.bigdatasdk;

public class ReportSDKClient {

    private static volatile String appChannel;

    public static void setAppChannel(String channel) {
        appChannel = channel;
    }
}
