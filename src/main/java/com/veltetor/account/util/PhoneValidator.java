package com.veltetor.account.util;

import android.text.TextUtils;

public class PhoneValidator {

    /**
     * An 11-digit mainland mobile number, e.g. 13800000000.
     */
    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("1\\d{10}");
    }
}
