/*
 * Callback that receives an integer action code. DeeplinkBubbleManager sends 3 when its bubble is
 * dismissed, and its HomepageListener acts only on 2.
 */
package com.veltetor.starunion.userguide;

public interface BubbleActionListener {
    void onAction(int action);
}
