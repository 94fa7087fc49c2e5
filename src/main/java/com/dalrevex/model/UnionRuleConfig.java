/*
 * Parses the rules JSON into a list of key/value items. UnionRule is a separate plain holder that
 * parse never fills.
 */
package com.dalrevex.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The union login rules from the server's login config: which sibling package maps to which key,
 * e.g. {"rules":[{"key":"com.example.app","value":"..."}]}.
 */
public class UnionRuleConfig {
    /**
     * Final, and filled only by parse, in the order of the JSON array.
     */
    private final List<UnionRuleItem> ruleItems = new ArrayList<>();

    /**
     * Returns null when the text is not a JSON object, null text included, since every exception
     * is caught. A missing or non-array rules field gives a config with no items.
     */
    public static UnionRuleConfig parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            JSONArray rules = json.optJSONArray("rules");
            UnionRuleConfig config = new UnionRuleConfig();
            for (int i = 0; rules != null && i < rules.length(); i++) {
                JSONObject rule = rules.optJSONObject(i);
                // Non-object entries are skipped; a missing key or value becomes an empty string.
                if (rule != null) {
                    config.ruleItems.add(new UnionRuleItem(rule.optString("key"), rule.optString("value")));
                }
            }
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the live list, so a caller's changes change this config.
     */
    public List<UnionRuleItem> getRuleItems() {
        return ruleItems;
    }

    public static class UnionRuleItem {
        private final String key;
        private final String value;

        public UnionRuleItem(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public static class UnionRule {
        public String name;
        public String packageName;
        public String key;
        public int priority;

        public UnionRule(String name, String packageName, String key, int priority) {
            this.name = name;
            this.packageName = packageName;
            this.key = key;
            this.priority = priority;
        }
    }
}
