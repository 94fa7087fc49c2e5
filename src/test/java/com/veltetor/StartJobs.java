package com.veltetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.core.ServiceRegistry;
import com.veltetor.webframe.WebViewController;

import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the start-area tests. */
public final class StartJobs {
    /** A one-pixel PNG picture. */
    public static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    private StartJobs() {
    }

    /** Agrees at the start screen as a user does, and forgets the activities it opened. */
    public static void agreed() throws Exception {
        AppDriver.launch();
        AppDriver.agree();
        while (startedByApp() != null) {
            // the start screen's next page and requests
        }
    }

    /** The activity the given one started last, or null. */
    public static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    public static Intent startedByApp() {
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    /** Answers the system's permission request on screen, as the user allows or refuses. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(AppDriver.app()).grantPermissions(request.requestedPermissions);
        }
        // Through the activity's result dispatch, which also ends the request in progress.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
        ShadowLooper.idleMainLooper();
    }

    /** A view of the dialog fragment on screen (the permission dialogs), or null. */
    public static View dialogView(FragmentActivity activity, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null && fragment.getView().findViewById(id) != null) {
                return fragment.getView().findViewById(id);
            }
        }
        return null;
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    public static String toast() {
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textView)).getText().toString();
    }

    /** The address of the browser's current tab. */
    public static String currentUrl() {
        ShadowLooper.idleMainLooper();
        return ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller",
                WebViewController.class).getCurrentUrl();
    }

    /** A local server that takes every request of the app's HTTP client. */
    public static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("http.base.override", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    public static void stop(MockWebServer server) throws Exception {
        System.clearProperty("http.base.override");
        server.shutdown();
    }

    /** Runs the main looper until the condition holds or five seconds pass. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return condition.call();
    }
}
