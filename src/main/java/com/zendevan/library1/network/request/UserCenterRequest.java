/*
 * Sends one OkHttp request through the shared client and hands its outcome to a BaseCallback on
 * the main thread. Parsing runs on OkHttp's worker thread. One posted runnable then calls exactly
 * one of onError, onResponse or onResultFailed, so those callbacks may touch views.
 */
package com.zendevan.library1.network.request;

import android.os.Handler;
import android.os.Looper;

import com.zendevan.library1.network.OKHttpClientManager;
import com.zendevan.library1.network.callback.BaseCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request to the account server. execute sends it and answers the callback on the main thread.
 */
public class UserCenterRequest {
    /**
     * Handler on the main looper. Every callback call except onBeforeRequest goes through it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Request request;

    public UserCenterRequest(Request request) {
        this.request = request;
    }

    public void execute(final BaseCallback callback) {
        if (callback == null) {
            return;
        }
        // Runs on the caller's thread, before the call is queued.
        callback.onBeforeRequest(request);
        OKHttpClientManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result = null;
                Exception error = null;
                try {
                    // A non-2xx status becomes an error without being parsed; for example, a 500
                    // reply reaches onError as "HTTP 500".
                    if (response.isSuccessful()) {
                        result = callback.parseNetworkResponse(response);
                    } else {
                        error = new IOException("HTTP " + response.code());
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    // Closed in every case, after parsing has read the body, so the response's
                    // resources are released.
                    response.close();
                }
                final Object model = result;
                final Exception failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // An error comes first. Otherwise the callback's own isResultSuccess
                        // decides between the two result methods.
                        if (failure != null) {
                            callback.onError(failure);
                        } else if (callback.isResultSuccess(model)) {
                            callback.onResponse(model);
                        } else {
                            callback.onResultFailed(model);
                        }
                    }
                });
            }
        });
    }
}
