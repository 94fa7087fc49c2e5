/*
 * Event posted on the bus to describe a scan outcome: a numeric code type, the scanned text and a
 * success flag. Codes 1 to 5 name result kinds and 6 and 7 name the TJ events; CaptureFragment
 * also posts type 0 when back is pressed.
 */
package com.google.zxinglib.bean;

import com.veltetor.base.model.INoProGuard;

public class ScanResultBean  implements INoProGuard {

    public static final int SCAN_RESULT_QR_LOGIN  = 1;
    public static final int SCAN_RESULT_URL_SEARCH = 2;
    public static final int SCAN_RESULT_TEXT_COPY = 3;
    public static final int SCAN_RESULT_PIC_ERROR = 4;
    public static final int SCAN_RESULT_ISBN_SEARCH = 5;

    public static final int SCAN_TJ_PHOTO_CLICK = 6;
    public static final int SCAN_TJ_ENTER_RESULT_FRAGMENT = 7;

    public int mCodeType;
    public String mCodeString;
    public boolean mIsSuccess;

    public int getCodeType() {
        return mCodeType;
    }

    public void setCodeType(int codeType){
        mCodeType = codeType;
    }

    public String getCodeString(){
        return mCodeString;
    }

    public void setCodeString(String codeString){
        mCodeString = codeString;
    }

    public boolean isIsSuccess(){
        return mIsSuccess;
    }

    public void setIsSuccess(boolean isSuccess){
        mIsSuccess = isSuccess;
    }

    @Override
    public String toString() {
        // Returns Object's default form, the class name and hash code, not the field values.
        return super.toString();
    }
}
