// Stand-in for the upgrade2345 SDK's install-update dialog activity (not served by any registry). The app
// only tests activities against this class; no upgrade is ever offered here, so nothing starts it.
package com.upgrade2345.upgradecore.ui;

import android.app.Activity;

public class DialogAppInstallForUpdateActivity extends Activity {
}
