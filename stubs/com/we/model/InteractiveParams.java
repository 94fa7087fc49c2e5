// Stand-in for the ads SDK's answer to an interactive action, e.g. a finished login (com.we, not served
// by any registry).
package com.we.model;

public class InteractiveParams {

    private int code;
    private String passId;

    public void setCode(int code) {
        this.code = code;
    }

    public void setPassId(String passId) {
        this.passId = passId;
    }

    @Override
    public String toString() {
        return "InteractiveParams{code=" + code + ", passId=" + passId + "}";
    }
}
