package com.zendevan.library1.thirdpart;

import android.content.Intent;

/**
 * A running third-party login that wants the activity results of its page.
 */
public interface ThirdPartLoginInterface {
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
