package com.zendevan.library1.model;

import android.graphics.Bitmap;

/**
 * An image captcha and the session cookie it belongs to.
 */
public class CaptchaModelV2 {
    public Bitmap mBitmap;
    public String mSessionId;
}
