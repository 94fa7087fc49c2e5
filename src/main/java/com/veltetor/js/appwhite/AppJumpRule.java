/*
 * One jump rule: a package, a URL target, a rule type from 1 to 7 that selects the matcher in
 * UrlMatchUtils.matchRule, and an operation code from 1 to 3.
 */
package com.veltetor.js.appwhite;

import com.veltetor.base.model.INoProGuard;

/**
 * Rule describing how a jump to a third-party application should be handled.
 */
public class AppJumpRule implements INoProGuard {
    /**
     * Operation codes. parseRules accepts only 1-3 from text, and resolveJumpOperation uses 0
     * internally to mean that no rule applied.
     */
    public static final int OPERATION_PROMPT = 1;
    public static final int OPERATION_AGREE = 2;
    public static final int OPERATION_CANCEL = 3;

    /**
     * A rule whose url equals this value is the fallback in resolveJumpOperation and applies
     * unless some rule in the loop matches the URL.
     */
    public static final String URL_COMMON_RULE = "all";

    /**
     * This stays null for rules built with the four-argument constructor, as parseRule builds
     * them.
     */
    public Long _id;
    public String packageName;
    public String url;
    /**
     * Selects one of the seven matchers in UrlMatchUtils.matchRule; any other value never matches.
     */
    public int rule;//规则类型
    public int operation;  //操作

    public AppJumpRule(Long _id, String packageName, String url, int rule, int operation) {
        this._id = _id;
        this.packageName = packageName;
        this.url = url;
        this.rule = rule;
        this.operation = operation;
    }

    public AppJumpRule(String packageName, String url, int rule, int operation) {
        this.packageName = packageName;
        this.url = url;
        this.rule = rule;
        this.operation = operation;
    }

    public AppJumpRule() {
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRule() {
        return this.rule;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    public int getOperation() {
        return this.operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

}
