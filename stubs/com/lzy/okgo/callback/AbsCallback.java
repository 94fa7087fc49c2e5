// Stand-in for okgo's AbsCallback (com.lzy.okgo, not served by any registry): the callback of one request
// of com.network.http.HttpClient. convertResponse runs on okhttp's thread; onStart, onSuccess, onError
// and onFinish run on the main thread.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Log.w("OkGo", "request failed: " + response);
    }

    public void onFinish() {
    }

    /** Turns the HTTP answer into the body handed to onSuccess. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
