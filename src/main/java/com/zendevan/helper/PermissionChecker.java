/*
 * Requests runtime permissions by attaching a headless RequestFragment to the SDK's top activity.
 * The fragment asks the system in onCreate, sorts the answer into granted, denied and
 * never-ask-again lists, removes itself and then reports once through PermissionCallback. When no
 * usable FragmentActivity is on top, requestPermissions answers synchronously from the current
 * grant state without showing any prompt, and does nothing at all if the callback is null.
 */
package com.zendevan.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.zendevan.UserCenterSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks runtime permissions and asks for them through the activity on top.
 */
public class PermissionChecker {

    public interface PermissionCallback {
        void onGranted(List<String> granted);

        /**
         * @param deny    every permission that was not granted
         * @param ungrant those of them the user asked never to be asked for again
         */
        void onDenied(List<String> deny, List<String> ungrant);
    }

    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted rather than throwing.
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks from the top activity when it is a FragmentActivity; without one, all are reported
     * denied at once.
     */
    public static void requestPermissions(Context context, PermissionCallback callback, String... permissions) {
        Activity top = UserCenterSDK.getInstance().getTopActivity();
        // A finishing activity cannot host the prompt, so the call falls through to the
        // synchronous answer.
        if (top instanceof FragmentActivity && !top.isFinishing()) {
            // The callback and permissions are handed over through fields before the fragment is
            // added, because onCreate reads them as soon as the fragment is attached.
            RequestFragment fragment = new RequestFragment();
            fragment.callback = callback;
            fragment.permissions = permissions;
            ((FragmentActivity) top).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "uc_permission_request").commitAllowingStateLoss();
        } else if (callback != null) {
            // Without a prompt the answer is the current state: with CAMERA granted and STORAGE
            // not, onDenied gets [STORAGE] and an empty never-ask list, since nothing was asked.
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermission(context, permission)) {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                // The granted list here is the full requested array, not a filtered copy.
                callback.onGranted(Arrays.asList(permissions));
            } else {
                callback.onDenied(denied, new ArrayList<String>());
            }
        }
    }

    /**
     * Headless fragment that makes one request and removes itself with the answer.
     */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With nothing to ask, the fragment removes itself and never calls back.
            if (permissions == null) {
                remove();
                return;
            }
            // 23 is the request code; onRequestPermissionsResult does not check it, since each
            // fragment makes a single request.
            requestPermissions(permissions, 23);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            List<String> never = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                // A name with no matching result entry counts as denied.
                if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                    // A denial with no rationale to show is taken as never-ask-again, so that name
                    // goes into both lists.
                    if (!shouldShowRequestPermissionRationale(names[i])) {
                        never.add(names[i]);
                    }
                }
            }
            // The fragment is removed before the callback runs, whatever the result.
            remove();
            if (callback != null) {
                // A single denial sends the answer to onDenied; the granted names are then not
                // reported at all.
                if (denied.isEmpty()) {
                    callback.onGranted(granted);
                } else {
                    callback.onDenied(denied, never);
                }
            }
        }

        private void remove() {
            // getFragmentManager is null once the fragment is detached, and then nothing is
            // removed.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
