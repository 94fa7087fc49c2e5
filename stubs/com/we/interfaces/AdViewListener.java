// Stand-in for the ads SDK's ad view listener (com.we, not served by any registry).
package com.we.interfaces;

import org.json.JSONObject;

public interface AdViewListener {

    void onAdShow(JSONObject info);

    void onAdClick(JSONObject info);

    void onAdFailed(JSONObject info);

    void onAdSwitch(JSONObject info);

    void onAdClose(JSONObject info);
}
