/*
 * Remembers where the finger last went down and, when asked, shows a one-item popup at that screen
 * point; tapping the item reports the current item id to the listener. Callers attach
 * touchListener to the row, call setItemId, then call showPopup, and the fields touchX, touchY and
 * itemId carry the state between those calls.
 */
package com.veltetor.search.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;

/**
 * Long-press menu of a row of the URL entry page: one "clear" item shown where the finger was.
 */
public class UrlEnterTouchHelper {

    public interface UrlChangeListener {
        void onClipboardCleared(String type);
    }

    private final Activity activity;
    private final UrlChangeListener listener;
    private String itemId;
    private int touchX;
    private int touchY;
    private PopupWindow popup;

    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw coordinates are absolute on the screen, which is what showAtLocation expects;
            // returning false lets the row still get its click and long-click.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
            }
            return false;
        }
    };

    public UrlEnterTouchHelper(Activity activity, UrlChangeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void showPopup(View anchor) {
        if (anchor == null || !ActivityUtils.isActivityAlive(activity)) return;
        // A popup that is still open is closed first, so only one is on screen.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        TextView clearText = new TextView(activity);
        clearText.setText(R.string.urlenter_clear_clipboard);
        clearText.setBackgroundResource(R.drawable.urlenter_popup_bg);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.dimen_15);
        clearText.setPadding(padding, padding, padding, padding);
        // The popup is focusable, so it takes touches and the back key while open, and with
        // outside touch enabled a tap elsewhere closes it.
        popup = new PopupWindow(clearText, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (listener != null) {
                    // itemId is read when the item is tapped, so it is the last value set, not the
                    // one current when the popup opened.
                    listener.onClipboardCleared(itemId);
                }
            }
        });
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.START, touchX, touchY);
    }
}
