package com.veltetor.preload;

import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;

import com.veltetor.BrowserActivity;
import com.veltetor.R;

/**
 * Covers the browser's content with the start page while the home page is built, and takes the
 * cover away once the home controller exists and the main thread is idle again.
 */
public class PreloadDisplayController {

    private final BrowserActivity activity;

    public PreloadDisplayController(BrowserActivity activity) {
        this.activity = activity;
    }

    public View createView() {
        View view = new View(activity);
        view.setBackgroundResource(R.drawable.startpage);
        return view;
    }

    public void attach(final ViewGroup parent, final View view) {
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (activity.mHomeController == null && !activity.isFinishing()) {
                    return true;
                }
                parent.removeView(view);
                return false;
            }
        });
    }
}
