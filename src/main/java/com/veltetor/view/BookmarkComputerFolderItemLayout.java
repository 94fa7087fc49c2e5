/*
 * A LinearLayout row for a folder in the computer bookmark list. Once inflated, it holds on to its
 * folder name, folder icon and right-arrow children, and passes the row's enabled state and night
 * mode on to them. onFinishInflate has to run before setEnabled or setNightMode, because both of
 * them use the child views it stores.
 */
package com.veltetor.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;

/**
 * 电脑书签夹item
 */

public class BookmarkComputerFolderItemLayout extends LinearLayout{
    private TextView folderNameView;
    private ImageView folderImgView;
    private ImageView arrowView;


    public BookmarkComputerFolderItemLayout(@NonNull Context context) {
        super(context);
    }

    public BookmarkComputerFolderItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarkComputerFolderItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the lookups happen here rather than in the
        // constructors; if an id is missing from the inflated layout, its field stays null.
        folderNameView = (TextView) findViewById(R.id.foldername);
        folderImgView=(ImageView) findViewById(R.id.folderimage);
        arrowView=(ImageView) findViewById(R.id.file_folder_right_arrow);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        folderNameView.setEnabled(enabled);
        folderImgView.setEnabled(enabled);
        // A disabled row hides the arrow with GONE, so it keeps no space, while the name and icon
        // only switch to their disabled drawable and color state.
        arrowView.setVisibility(enabled?VISIBLE:GONE);
    }

    /**
     * 设置夜间模式
     * @param mode
     */
    public void setNightMode(boolean mode) {
        // The selected flag doubles as the night-mode switch, so the child drawables and colors
        // need a selected state that gives the night look. The split bar is looked up on every
        // call instead of being stored.
        setBackgroundResource(mode ? R.drawable.item_bg_night_selector : R.drawable.item_bg_normal_selector);
        findViewById(R.id.split_bar).setSelected(mode);
        folderImgView.setSelected(mode);
        folderNameView.setSelected(mode);
        arrowView.setSelected(mode);
    }
}
