package com.veltetor.webframe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.js.appwhite.AppJumpHelper;
import com.veltetor.js.appwhite.AppJumpRule;
import com.veltetor.js.appwhite.AppResolveResult;
import com.veltetor.js.appwhite.AppResolver;
import com.veltetor.stats.StatsReporter;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webframe.tab.TabController;
import com.veltetor.widget.CustomDialog;

import java.net.URISyntaxException;

/**
 * Decides what happens to an address a page navigates to. Web addresses load in the page;
 * phone, mail and text-message links go to the system; a link that opens another application
 * passes the app-jump guard: the rules (AppJumpHelper) allow it, refuse it, or ask the user.
 * An application that is not installed gives way to the link's fallback web address.
 */
public class PageHelper {
    private final Activity activity;
    private CustomDialog promptDialog;

    public PageHelper(TabController controller, Activity activity) {
        this.activity = activity;
    }

    public PageHelper(Activity activity) {
        this.activity = activity;
    }

    /** True while the app-jump question is on screen. */
    public boolean isEnabled() {
        return promptDialog != null && promptDialog.isShowing();
    }

    /** Takes the app-jump question away, as a new page is loading. */
    public void reset() {
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        promptDialog = null;
    }

    /**
     * @return true when the address was handled here and the WebView must not load it
     */
    public boolean shouldOverrideUrl(PageView tab, WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("about:")
                || lower.startsWith("javascript:") || lower.startsWith("file://") || lower.startsWith("data:")) {
            return false;
        }
        if (lower.startsWith("tel:") || lower.startsWith("mailto:") || lower.startsWith("sms:")
                || lower.startsWith("smsto:")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return handleAppJump(view, url);
    }

    private boolean handleAppJump(final WebView view, String url) {
        final AppResolveResult result = AppResolver.resolveApp(activity, url);
        if (result == null) {
            return true;
        }
        result.url = url;
        if (TextUtils.isEmpty(result.packageName)) {
            // No application handles the link: the page may give a web address instead.
            if (!TextUtils.isEmpty(result.fallbackUrl) && view != null) {
                view.loadUrl(result.fallbackUrl);
            }
            return true;
        }
        if (AppJumpHelper.isJumpDisabled()) {
            return true;
        }
        String pageUrl = view == null ? null : view.getUrl();
        int operation = AppJumpHelper.resolveJumpOperation(result.packageName,
                TextUtils.isEmpty(pageUrl) ? url : pageUrl);
        if (operation == AppJumpRule.OPERATION_AGREE) {
            openApp(result);
        } else if (operation == AppJumpRule.OPERATION_PROMPT) {
            askUser(result, pageUrl);
        }
        return true;
    }

    private void askUser(final AppResolveResult result, final String pageUrl) {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        reset();
        final CustomDialog dialog = new CustomDialog(activity);
        promptDialog = dialog;
        dialog.show();
        String appName = TextUtils.isEmpty(result.appName) ? result.packageName : result.appName;
        dialog.setMessage(activity.getString(R.string.app_jump_prompt, appName));
        dialog.setPositiveText(activity.getString(R.string.app_jump_open));
        dialog.setNegativeText(activity.getString(R.string.app_jump_cancel));
        final AppResolveResult record = recordOf(result, pageUrl);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                result.userClick = true;
                AppJumpHelper.recordVisit(record, true);
                openApp(result);
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppJumpHelper.recordVisit(record, false);
            }
        });
    }

    /** The allow or skip is remembered for the page's site, not for the app link. */
    private static AppResolveResult recordOf(AppResolveResult result, String pageUrl) {
        AppResolveResult record = new AppResolveResult();
        record.packageName = result.packageName;
        record.appName = result.appName;
        record.url = TextUtils.isEmpty(pageUrl) ? result.url : pageUrl;
        return record;
    }

    private void openApp(AppResolveResult result) {
        try {
            Intent intent = Intent.parseUri(result.url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (startActivity(intent)) {
                StatsReporter.reportJumpApp(result);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private boolean startActivity(Intent intent) {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}
