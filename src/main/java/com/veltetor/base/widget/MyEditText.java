/*
 * An EditText whose text and hint colours are set from a day or a night pair of colour resources
 * each time setNightMode is called.
 */
package com.veltetor.base.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.veltetor.R;

/**
 * An EditText that switches its text and hint colours between the day and night themes.
 */
public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Nothing stores the mode, so the caller must call this again after each theme switch; the
     * colours are resolved from resources on every call.
     */
    public void setNightMode(boolean nightMode) {
        Context context = getContext();
        setTextColor(ContextCompat.getColor(context,
                nightMode ? R.color.base_edit_text_night : R.color.base_edit_text));
        setHintTextColor(ContextCompat.getColor(context,
                nightMode ? R.color.base_edit_hint_night : R.color.base_edit_hint));
    }
}
