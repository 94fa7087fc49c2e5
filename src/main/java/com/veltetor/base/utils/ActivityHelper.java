package com.veltetor.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Window chores of an activity: the soft keyboard is closed whenever the user leaves a screen (a new intent
 * reaches the browser, a tab goes back to the home page, a search result or hot word opens), and the input
 * method's references to a destroyed activity's views are dropped.
 */
public class ActivityHelper {

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null && activity.getWindow() != null) {
            focus = activity.getWindow().getDecorView();
        }
        if (focus != null && focus.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void onLeave(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideSearchPanel(Activity activity) {
        hideSoftInput(activity);
    }

    public static void handleNewIntent(Activity activity) {
        hideSoftInput(activity);
    }

    public static void recordPause(Activity activity) {
        hideSoftInput(activity);
    }

    /**
     * Up to Android 6 the InputMethodManager keeps the last focused views of a destroyed activity; the fields
     * that point into this context are cleared.
     */
    public static void fixMemoryLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && ((View) value).getContext() == context) {
                    field.set(imm, null);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                LogUtils.d("ActivityHelper", "fixMemoryLeak: " + name + " " + e);
            }
        }
    }
}
