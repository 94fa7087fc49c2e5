package com.zendevan.helper;

public class UpdateTimeChecker {

    /**
     * Both times in seconds; true when they are less than a day apart.
     */
    public static boolean isWithinOneDay(long currentTime, long savedTime) {
        return Math.abs(currentTime - savedTime) < 24 * 60 * 60;
    }
}
