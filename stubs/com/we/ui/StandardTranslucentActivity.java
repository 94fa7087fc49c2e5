// Stand-in for the ads SDK's translucent landing activity (com.we, not served by any registry). The app
// only names the class; with no ad service it is never started.
package com.we.ui;

import android.app.Activity;

public class StandardTranslucentActivity extends Activity {
}
