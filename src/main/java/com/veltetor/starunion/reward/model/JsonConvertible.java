/*
 * Common contract that lets each reward model turn itself into a JSONObject.
 */
package com.veltetor.starunion.reward.model;

import org.json.JSONObject;

public interface JsonConvertible {
    JSONObject toJson();
}
