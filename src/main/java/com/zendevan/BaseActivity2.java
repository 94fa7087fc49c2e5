package com.zendevan;

import android.app.Activity;

/**
 * Base of the module's pages.
 */
public class BaseActivity2 extends Activity {

    /**
     * A drawable or mipmap of the app by resource name, 0 when there is none.
     */
    protected int getDrawableId(String name) {
        if (name == null) {
            return 0;
        }
        int id = getResources().getIdentifier(name, "drawable", getPackageName());
        if (id == 0) {
            id = getResources().getIdentifier(name, "mipmap", getPackageName());
        }
        return id;
    }
}
