package com.veltetor.module.novel;

import android.os.Bundle;

import com.veltetor.R;
import com.veltetor.setting.SlidingActivity;

/**
 * The novel home page on its own screen (NovelListFragment with a back button).
 */
public class NovelHomeActivity extends SlidingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_home);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.novel_home_container, NovelListFragment.newInstance(false, true))
                    .commit();
        }
    }
}
