/*
 * Shows one logoff button under a night-mode-aware title bar. Nothing leaves the account until two
 * checks pass: AccountManager must report a login, and the user must confirm in a CustomDialog.
 * After confirmation, AccountManager.logout runs, a toast is shown and the activity closes.
 */
package com.veltetor.account.ui;

import android.os.Bundle;
import android.view.View;

import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.setting.SlidingActivity;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;

/**
 * Logs the account off this browser, after the user confirms.
 */
public class LogoffActivity extends SlidingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logoff);
        updateImmersionBar();
        TitleBarLayout titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.logoff_title);
        // mIsModeNight comes from SlidingActivity, so the title bar follows the same night-mode
        // state as the rest of the screen.
        titleBar.setNightMode(mIsModeNight);
        findViewById(R.id.logoff_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no one is logged in, only a toast is shown, and the return keeps the
                // confirmation dialog from opening.
                if (!AccountManager.getInstance().isLogined()) {
                    CustomToast.showShortResource(LogoffActivity.this, R.string.logoff_not_logged_in);
                    return;
                }
                final CustomDialog dialog = new CustomDialog(LogoffActivity.this);
                dialog.show();
                dialog.setMessage(getString(R.string.logoff_confirm));
                // The dialog is dismissed before the activity finishes, so it does not outlive the
                // window it was shown in; logout runs only from this positive button.
                dialog.setOnPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        AccountManager.getInstance().logout();
                        CustomToast.showShortResource(LogoffActivity.this, R.string.logoff_done);
                        finish();
                    }
                });
            }
        });
        createMask();
    }
}
