// Stand-in for the mobile2345 permission SDK (not served by any registry), a small working replacement.
// Checks go through ContextCompat.checkSelfPermission; requests through requestPermissions of a headless
// fragment in the calling activity, with the item's warning dialog before and its setting dialog after
// a lasting denial. The privacy dialog shows the text it is given, with agree and disagree, and the
// answer is kept in SharedPreferences.
package com.mobile2345.epermission;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.mobile2345.permissionsdk.bean.PermissionItem;
import com.mobile2345.permissionsdk.callback.PermissionCheckCallback;
import com.mobile2345.permissionsdk.callback.PermissionResultCallback;
import com.mobile2345.permissionsdk.callback.PrivacyDialogCallback;
import com.mobile2345.permissionsdk.ui.config.PermissionUiConfig;
import com.veltetor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EPermission {

    private static final String PREFS = "epermission";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String FRAGMENT_TAG = "epermission_request";

    private static Application application;
    private static boolean debug;
    private static boolean logEnable;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void init(Application app) {
        application = app;
    }

    /** Sorts permissions into granted and denied, at once. */
    public static void checkPermissions(Context context, PermissionCheckCallback callback, String... permissions) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (callback != null) {
            callback.onCheckResult(granted.toArray(new String[0]), denied.toArray(new String[0]));
        }
    }

    public static void requestPermission(FragmentActivity activity, PermissionResultCallback callback, PermissionItem item) {
        requestPermissions(activity, callback, item);
    }

    /** Asks for the items one after another, then reports them all once. */
    public static void requestPermissions(FragmentActivity activity, PermissionResultCallback callback, PermissionItem... items) {
        new ItemsRequest(activity, callback, items).next();
    }

    public static boolean isPrivacyAgreed(Context context) {
        return prefs(context).getBoolean(KEY_PRIVACY_AGREED, false);
    }

    /**
     * Shows title and content with agree and disagree, unless the user agreed before; an earlier
     * agreement is reported at once. Agreeing is remembered.
     */
    public static void showPrivacyDialog(final FragmentActivity activity, String title, CharSequence content,
                                         final PrivacyDialogCallback callback) {
        if (isPrivacyAgreed(activity)) {
            callback.onPrivacyAndProtocolAgreed();
            return;
        }
        if (activity == null || activity.isFinishing()) {
            callback.onError();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(R.string.pms_privacy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs(activity).edit().putBoolean(KEY_PRIVACY_AGREED, true).apply();
                        callback.onAgreeClick();
                        callback.onPrivacyAndProtocolAgreed();
                    }
                })
                .setNegativeButton(R.string.pms_privacy_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDisagreeClick();
                    }
                })
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        Context base = context != null ? context : application;
        return base.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String[] missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /** Shows the config's own dialog, or a plain one with its texts. */
    private static void showDialog(FragmentActivity activity, PermissionUiConfig config, final Runnable onPositive,
                                   final Runnable onNegative) {
        config.toDialogConfig();
        if (config.dialog != null) {
            config.dialog.showFor(activity, onPositive, onNegative);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(config.O0000O0o)
                .setMessage(config.O00000Oo)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositive.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegative.run();
                    }
                })
                .show();
    }

    private static class ItemsRequest {
        private final FragmentActivity activity;
        private final PermissionResultCallback callback;
        private final PermissionItem[] items;
        private final List<PermissionItem> granted = new ArrayList<>();
        private final List<PermissionItem> denied = new ArrayList<>();
        private int index;

        ItemsRequest(FragmentActivity activity, PermissionResultCallback callback, PermissionItem[] items) {
            this.activity = activity;
            this.callback = callback;
            this.items = items == null ? new PermissionItem[0] : items;
        }

        void next() {
            while (index < items.length && items[index] == null) {
                index++;
            }
            if (index >= items.length) {
                if (callback != null) {
                    callback.onRequestPermissionResult(granted.toArray(new PermissionItem[0]),
                            denied.toArray(new PermissionItem[0]), denied.isEmpty());
                }
                return;
            }
            final PermissionItem item = items[index++];
            final String[] missing = missing(activity, item.allPermissions());
            if (missing.length == 0) {
                done(item, true);
                return;
            }
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    RequestFragment.request(activity, missing, new RequestFragment.Result() {
                        @Override
                        public void onResult(List<String> deniedPermissions) {
                            afterRequest(item, deniedPermissions);
                        }
                    });
                }
            };
            if (item.showDialog && item.warningConfig != null) {
                showDialog(activity, item.warningConfig, request, new Runnable() {
                    @Override
                    public void run() {
                        done(item, false);
                    }
                });
            } else {
                request.run();
            }
        }

        private void afterRequest(final PermissionItem item, List<String> deniedPermissions) {
            if (deniedPermissions.isEmpty()) {
                done(item, true);
                return;
            }
            boolean lasting = false;
            for (String permission : deniedPermissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    lasting = true;
                }
            }
            if (lasting && item.showDialog && item.settingConfig != null && !activity.isFinishing()) {
                showDialog(activity, item.settingConfig, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        done(item, false);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        done(item, false);
                    }
                });
            } else {
                done(item, false);
            }
        }

        private void done(PermissionItem item, boolean itemGranted) {
            (itemGranted ? granted : denied).add(item);
            next();
        }
    }

    /** Makes one system request from the activity and hands on the permissions still denied. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 1;

        interface Result {
            void onResult(List<String> deniedPermissions);
        }

        private Result result;
        private String[] requested;

        static void request(FragmentActivity activity, String[] permissions, Result result) {
            RequestFragment fragment = new RequestFragment();
            fragment.result = result;
            fragment.requested = permissions;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            fragment.requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || result == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (permissions.length == 0) {
                // the request was interrupted: nothing was granted
                denied.addAll(Arrays.asList(requested));
            }
            Result pending = result;
            result = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            pending.onResult(denied);
        }
    }
}
