/*
 * Relative layout that hides the soft keyboard whenever a touch gesture starts anywhere inside it,
 * then dispatches the touch as usual.
 */
package com.veltetor.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.veltetor.base.utils.ActivityHelper;

public class HideKeyboardRelativeLayout extends RelativeLayout {

    public HideKeyboardRelativeLayout(Context context) {
        super(context);
    }

    public HideKeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HideKeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The cast needs the view's context to be an Activity itself; any other context throws
            // ClassCastException on the first touch-down.
            ActivityHelper.hideSoftInput((Activity) getContext());
        }
        // The touch is still passed on, so children receive the same tap that closed the keyboard.
        return super.dispatchTouchEvent(ev);
    }
}
