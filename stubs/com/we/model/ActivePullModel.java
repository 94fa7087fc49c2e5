// Stand-in for the ads SDK's active-pull model (com.we, not served by any registry): keeps the page
// marks it is given.
package com.we.model;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class ActivePullModel {

    private static ActivePullModel instance;
    private final Set<String> positionPageMarks = new LinkedHashSet<>();

    public static synchronized ActivePullModel getInstance(Context context) {
        if (instance == null) {
            instance = new ActivePullModel();
        }
        return instance;
    }

    public synchronized void addPositionPageMark(String mark) {
        positionPageMarks.add(mark);
    }
}
