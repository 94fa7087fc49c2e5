package com.veltetor.js.appwhite;

/**
 * What AppResolver found for a link that opens another application: the handling package and its
 * label, the intent's fallback web address, and the link itself with whether the user tapped it.
 */
public class AppResolveResult {
    public String url;
    public String packageName;
    public String processName;
    public String appName;
    public String fallbackUrl;
    public boolean userClick;
}
