package com.veltetor.module.novel;

import java.lang.ref.WeakReference;

/**
 * A callback of NovelLocalLoader that holds its page (an activity or a fragment) weakly, so a
 * pending load does not keep a closed page. The loader hands the reader page's shelf JSON to
 * onResponse/onResult (null when it could not be read) and then calls onFinish/onComplete; a
 * subclass overrides the one of each pair it uses.
 */
public class FragmentWeakCallback<T> {

    protected WeakReference<T> activityRef;
    protected WeakReference<T> fragmentReference;

    public FragmentWeakCallback(T page) {
        activityRef = new WeakReference<>(page);
        fragmentReference = activityRef;
    }

    public void onResponse(String response) {
    }

    public void onResult(String result) {
    }

    public void onFinish() {
    }

    public void onComplete() {
    }

    final void deliver(String shelfJson) {
        onResponse(shelfJson);
        onResult(shelfJson);
    }

    final void finish() {
        onFinish();
        onComplete();
    }
}
