/*
 * Holds the string keys that name prompt kinds; they are public static and not final, so any
 * caller can reassign them.
 */
package com.norrario.player;

public class PromptTypes {

    /**
     * 提示类型：切换网络提示
     */
    public static String netChangedOnPlayingType = "netChangedOnPlayingType";

    /**
     * 提示类型：so库提示
     */
    public static String loadLibsPrompt = "loadLibsPrompt";

    /**
     * 提示类型：无网络返回或切换网络返回
     */
    public static String netUnableType = "netUnableType";
}
