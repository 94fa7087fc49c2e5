package com.veltetor.webframe;

/**
 * Key code checks.
 */
public class KeyCodes {
    
    /**
     * Ctrl key (key code 17)
     */
    public static boolean isControlKey(int keyCode) {
        // Only the exact value 17 matches; every other code, including negatives, returns false.
        return keyCode == 17;
    }
}
