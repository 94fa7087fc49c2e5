package com.veltetor.js.adblock;

import com.veltetor.base.thread.BackgroundExecutor;

/**
 * Loads the ad-block rules saved by the cloud rules, off the main thread, at the browser's start.
 */
public class AdBlockRuleLoader {

    public static void load() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdBlockManager manager = AdBlockManager.getInstance();
                manager.loadAbpRules();
                manager.loadExRules();
                manager.loadWhiteDomainRules();
            }
        });
    }
}
