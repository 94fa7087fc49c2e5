/*
 * Runs the HTTP client's setup with the application on a background thread, so init returns before
 * that setup finishes.
 */
package com.veltetor;

import android.app.Application;

import com.network.http.HttpClient;
import com.veltetor.base.thread.BackgroundExecutor;

public class AppStarter {
    public static void init(final Application application) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.init(application);
            }
        });
    }
}
