package com.zendevan;

import android.app.Activity;
import android.widget.Button;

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

    /**
     * Gives a login button the host's background, named in the UI options.
     */
    protected void setupLoginButton(Button button) {
        int background = getDrawableId(UserCenterSDK.getInstance().getUiOption().getButtonResName());
        if (button != null && background != 0) {
            button.setBackgroundResource(background);
        }
    }
}
