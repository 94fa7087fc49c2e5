/*
 * Opens the system content picker for an image as soon as the page is created, reads the chosen
 * content into memory and uploads it with the shared cookie from UserCenterConfig. Every path ends
 * by finishing the activity: a cancelled pick, a picker that can't start, or an upload that
 * finishes either way. Each upload outcome goes through onUploaded, which notifies the SDK's
 * registered callbacks and shows a toast on failure.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zendevan.BaseActivity2;
import com.zendevan.R;
import com.zendevan.UploadAvatorCallback;
import com.zendevan.UserCenterSDK;
import com.zendevan.UserInfoChangedCallback;
import com.zendevan.helper.ToastHelper;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.Response2345;
import com.zendevan.library1.network.callback.Response2345Callback;
import com.zendevan.library1.network.request.UserCenterRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Picks an image from the gallery and uploads it as the user's avatar.
 */
public class ChangeAvatorActivity extends BaseActivity2 {
    /**
     * Matched in onActivityResult; a result carrying any other request code closes the page
     * without uploading.
     */
    private static final int REQUEST_PICK = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (Exception e) {
            // If starting the picker throws, for example when no app handles the intent, the user
            // sees the failure toast and the page closes.
            ToastHelper.showErrorToast(this, getString(R.string.uc_avatar_failed));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a content Uri all close the
        // page with no upload and no callback.
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        byte[] image = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, so the loop stops there; a null stream from the
            // resolver copies nothing and yields an empty array.
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            image = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null request means no upload could be built, and it is reported as a failure at once.
        UserCenterRequest request = UserCenter2345Manager.getInstance().uploadAvatar(UserCenterConfig.cookie, image);
        if (request == null) {
            onUploaded(false, null);
            return;
        }
        request.execute(new Response2345Callback() {
            @Override
            public void onResponse(Response2345 response) {
                // The response data is passed on as the new avatar URL.
                onUploaded(true, response.data);
            }

            @Override
            public void onResultFailed(Response2345 result) {
                onUploaded(false, null);
            }

            @Override
            public void onError(Exception e) {
                onUploaded(false, null);
            }
        });
    }

    private void onUploaded(boolean success, String url) {
        UploadAvatorCallback callback = UserCenterSDK.getInstance().getUploadAvatorCallback();
        if (callback != null) {
            callback.uploadAvatorResult(success, url);
        }
        UserInfoChangedCallback changed = UserCenterSDK.getInstance().getUserInfoChangedCallback();
        if (success && changed != null) {
            changed.onAvatarChanged();
        }
        // Success with an empty URL still reaches both callbacks as success, yet the user sees the
        // failure toast.
        if (!success || TextUtils.isEmpty(url)) {
            ToastHelper.showErrorToast(this, getString(R.string.uc_avatar_failed));
        }
        finish();
    }
}
