/*
 * A ListView with the two standard constructors; layout inflation calls the one that takes an
 * AttributeSet.
 */
package com.veltetor.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The suggestion list under the search box.
 */
public class CustomListView extends ListView {

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
