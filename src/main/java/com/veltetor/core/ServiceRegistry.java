/*
 * Keeps one process-wide map from string tags to BrowserService objects, created lazily by
 * getInstance with double-checked locking on a volatile field. Callers register under a tag, look
 * up with the expected type, and unregister when done.
 */
package com.veltetor.core;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {
    private static volatile ServiceRegistry instance = null;

    public static ServiceRegistry getInstance() {
        if (instance == null) {
            synchronized (ServiceRegistry.class) {
                if (instance == null) {
                    instance = new ServiceRegistry();
                }
            }
        }
        return instance;
    }

    Map<String,BrowserService> services=new HashMap<>();

    public void register(final String tag,final BrowserService service){
        services.put(tag,service);
    }
    public void unregister(String tag){
        services.remove(tag);
    }

    /**
     * Returns null and logs a warning both when nothing is stored under the tag and when the
     * stored service is not an instance of clazz, so callers must null-check either way.
     */
    public <T extends BrowserService>T getService(String tag, Class<T> clazz){
        BrowserService service = services.get(tag);
        if(service!=null&&clazz.isAssignableFrom(service.getClass())){
            return (T)service;
        }

        Log.w("BrowserServices","getServiceByTag : fail for tag@"+tag);
        return null;
    }
}
