package com.veltetor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.veltetor.core.ServiceRegistry;
import com.veltetor.webframe.WebViewController;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the start-area tests: permissions, the open page, a local server. */
public final class StartJobs {
    private StartJobs() {
    }

    /** The permissions the start screen asks for, as a user who allows them. */
    public static void grantStartPermissions() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The activity that the given one started last, or null. */
    public static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The activity that the app started last from its application context, or null. */
    public static Intent startedByApp() {
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    /** Agrees at the start screen as a user does, and forgets the activities it opened. */
    public static void agreed() throws Exception {
        AppDriver.launch();
        AppDriver.agree();
        while (startedByApp() != null) {
            // the start screen's next page and requests
        }
    }

    /** A view of the dialog fragment on screen (the permission dialogs), or null. */
    public static android.view.View dialogView(android.support.v4.app.FragmentActivity activity, int id) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof android.support.v4.app.DialogFragment && fragment.getView() != null
                    && fragment.getView().findViewById(id) != null) {
                return fragment.getView().findViewById(id);
            }
        }
        return null;
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    public static String toast() {
        ShadowLooper.idleMainLooper();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(R.id.textView)).getText().toString();
    }

    /** The address of the browser's current tab. */
    public static String currentUrl() {
        ShadowLooper.idleMainLooper();
        WebViewController tabs = ServiceRegistry.getInstance()
                .getService("BrowserActivity_webview_controller", WebViewController.class);
        return tabs == null ? null : tabs.getCurrentUrl();
    }

    /** A local server that takes every request of the app's HTTP client. */
    public static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/").toString();
        System.setProperty("http.base.override", url.substring(0, url.length() - 1));
        return server;
    }

    public static void stop(MockWebServer server) throws Exception {
        System.clearProperty("http.base.override");
        server.shutdown();
    }

    /** The next request the server took, waiting while the app's threads and main looper run. */
    public static RecordedRequest take(MockWebServer server) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            RecordedRequest request = server.takeRequest(50, TimeUnit.MILLISECONDS);
            if (request != null) {
                return request;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds or five seconds pass. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
