// Stand-in for the mobile2345 anti-cheat SDK's report listener (not served by any registry).
package com.mobile2345.anticheatsdk;

import org.json.JSONObject;

public interface EventReporter {

    void onReport(JSONObject event);
}
