// Stand-in for the ads SDK's news-feed ad item (com.we, not served by any registry). No ad is served
// here, so none is ever made; the class keeps the fields its readers ask for.
package com.we.bean;

import android.app.Activity;
import android.view.View;

import java.util.List;

public class DataEntity {

    private String title;
    private String source;
    private List<String> minnimg;
    private List<String> lbimg;
    private boolean shown;
    private int clicks;

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public List<String> getMinnimg() {
        return minnimg;
    }

    public List<String> getLbimg() {
        return lbimg;
    }

    public void handleShow(View view) {
        shown = true;
    }

    public void handleClick(Activity activity, View view) {
        clicks++;
    }
}
