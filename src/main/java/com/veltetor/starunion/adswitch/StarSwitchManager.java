/*
 * Keeps the current switch configuration for the app in a lazily created singleton. The
 * constructor restores the bean from the preference key star_switch. saveBean replaces the
 * in-memory bean at once and writes its JSON on a background thread. Listeners are held through
 * weak references and called by notifyListeners, so each caller must keep its own strong reference
 * for its listener to stay registered.
 */
package com.veltetor.starunion.adswitch;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.Browser;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.base.utils.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StarSwitchManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile StarSwitchManager instance;

    private StarSwitchBean bean;

    private final List<WeakReference<StarSwitchListener>> listeners = new ArrayList<>();

    /**
     * Reads and parses preferences on whichever thread first calls getInstance.
     */
    private StarSwitchManager() {
        loadFromStorage();
    }

    public static StarSwitchManager getInstance() {
        if (instance == null) {
            synchronized ((StarSwitchManager.class)) {
                if (instance == null) {
                    instance = new StarSwitchManager();
                }
            }
        }
        return instance;
    }

    public static boolean isKitKatOrLater() {
        // True on API level 19 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }


    public StarSwitchBean getBean() {
        return bean;
    }


    /**
     * Duplicates are detected by identity and ignored. A listener with no other strong reference
     * can be collected, after which it is silently skipped.
     */
    public void addListener(StarSwitchListener listener) {
        if (listener == null) {
            return;
        }
        for (WeakReference<StarSwitchListener> l : listeners) {
            if (l.get() == listener) {
                return;
            }
        }
        WeakReference<StarSwitchListener> reference = new WeakReference<>(listener);
        listeners.add(reference);
    }

    public void removeListener(StarSwitchListener listener) {
        if (listener == null) {
            return;
        }
        for (WeakReference<StarSwitchListener> l : listeners) {
            if (l.get() == listener) {
                listeners.remove(l);
                // Stopping right after the removal keeps the for-each from advancing over the
                // modified list, which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void notifyListeners() {
        // References already cleared by the garbage collector are skipped but stay in the list.
        for (WeakReference<StarSwitchListener> reference : listeners) {
            StarSwitchListener listener = reference.get();
            if (listener != null) {
                listener.update();
            }
        }
    }

    public void saveBean(final StarSwitchBean bean) {
        // The memory copy updates synchronously, but the preference write happens later. Until
        // then, loadBeanFromStorage can still return the previous JSON.
        this.bean = bean;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonStr = JSON.toJSONString(bean);
                    PreferenceUtils.putString(Browser.getApplication(), "star_switch", jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses a new bean on every call without touching the cached field; it returns null when
     * nothing is stored or the JSON fails to parse.
     */
    StarSwitchBean loadBeanFromStorage() {
        String jsonStr = readStoredJson();
        StarSwitchBean bean = null;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                bean = JSON.parseObject(jsonStr, StarSwitchBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * On an empty or unparsable value the bean stays null, so every StarSwitchUtils check reports
     * off until saveBean runs.
     */
    private void loadFromStorage() {
        String jsonStr = readStoredJson();
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                bean = JSON.parseObject(jsonStr, StarSwitchBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String readStoredJson() {
        // Returns the empty-string default when the key is absent, and both loaders treat that as
        // nothing stored.
        return PreferenceUtils.getString(Browser.getApplication(), "star_switch", "");
    }

}
