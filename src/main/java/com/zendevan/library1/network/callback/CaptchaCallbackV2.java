/*
 * Parses a captcha reply into a CaptchaModelV2 holding the decoded image and a Cookie header value
 * built from the reply's Set-Cookie headers. The typed onResponse or onResultFailed overload is
 * chosen by whether the image decoded.
 */
package com.zendevan.library1.network.callback;

import android.graphics.BitmapFactory;

import com.zendevan.library1.model.CaptchaModelV2;

import okhttp3.Response;

/**
 * The reply's body is the captcha image; the session comes in its cookies.
 */
public class CaptchaCallbackV2 extends BaseCallback {

    @Override
    public void onResponse(Object response) {
        onResponse((CaptchaModelV2) response);
    }

    public void onResponse(CaptchaModelV2 response) {
    }

    @Override
    public void onResultFailed(Object result) {
        onResultFailed((CaptchaModelV2) result);
    }

    public void onResultFailed(CaptchaModelV2 result) {
    }

    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        CaptchaModelV2 model = new CaptchaModelV2();
        // A missing body gives an empty array, and decodeByteArray then returns null, as it does
        // for bytes that are not an image, so isResultSuccess sends the model to onResultFailed.
        byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
        model.mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        model.mSessionId = readCookies(response);
        return model;
    }

    @Override
    public boolean isResultSuccess(Object result) {
        return result != null && ((CaptchaModelV2) result).mBitmap != null;
    }
}
