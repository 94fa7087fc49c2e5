/*
 * Fills NovelBookshelfActivity's view fields by looking each id up under a root view, and clears
 * them all on unbind. The constructor must run after the activity's layout is set so the ids can
 * be found. After unbind the binding is spent: target is nulled first, so a second unbind call
 * throws instead of silently repeating the work.
 */
package com.veltetor.module.novel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltetor.R;
import com.veltetor.account.view.CircleImageView;

/**
 * Connects NovelBookshelfActivity's @BindView fields to the views of its layout; unbind clears
 * them and may run only once.
 */
public class NovelBookshelfActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses this as the marker that the bindings
     * are still live.
     */
    private NovelBookshelfActivity target;

    @UiThread
    public NovelBookshelfActivity_ViewBinding(NovelBookshelfActivity target) {
        // Uses the window's decor view as the root, so every id below must be in the activity's
        // content.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Another root can be passed, which limits the lookups to that view's subtree.
     */
    @UiThread
    public NovelBookshelfActivity_ViewBinding(NovelBookshelfActivity target, View source) {
        this.target = target;

        // A required lookup fails at once if the id is missing from source or the view is of
        // another type. The quoted field name is only used in that error message.
        target.mBgBookshelf = Utils.findRequiredViewAsType(source, R.id.ll_bookshelf, "field 'mBgBookshelf'", LinearLayout.class);
        // The two shadow fields are bound as plain View, so no type check happens for them.
        target.mShadowBottom = Utils.findRequiredView(source, R.id.bottom_navbar_shadow, "field 'mShadowBottom'");
        target.mShadowTop = Utils.findRequiredView(source, R.id.news_shadow, "field 'mShadowTop'");
        target.mRelAvatar = Utils.findRequiredViewAsType(source, R.id.rel_bookshelf_avatar, "field 'mRelAvatar'", RelativeLayout.class);
        // The logged-in avatar must be a CircleImageView, while the default avatar next to it is a
        // plain ImageView.
        target.mImgLoginAvatar = Utils.findRequiredViewAsType(source, R.id.img_bookshelf_avatar_login, "field 'mImgLoginAvatar'", CircleImageView.class);
        target.mImgDefaultAvatar = Utils.findRequiredViewAsType(source, R.id.img_bookshelf_avatar_default, "field 'mImgDefaultAvatar'", ImageView.class);
        target.mImgSearch = Utils.findRequiredViewAsType(source, R.id.img_bookshelf_search, "field 'mImgSearch'", ImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_bookshelf_title, "field 'mTvTitle'", TextView.class);
        target.mRecyclerBookshelf = Utils.findRequiredViewAsType(source, R.id.recycler_bookshelf, "field 'mRecyclerBookshelf'", RecyclerView.class);
        target.mRelEditorBottom = Utils.findRequiredViewAsType(source, R.id.rel_bookshelf_editor_bottom, "field 'mRelEditorBottom'", RelativeLayout.class);
        target.mRelDefaultBottom = Utils.findRequiredViewAsType(source, R.id.rel_bookshelf_default_bottom, "field 'mRelDefaultBottom'", RelativeLayout.class);
        target.mRelBackBottom = Utils.findRequiredViewAsType(source, R.id.rel_bookshelf_bottom_back, "field 'mRelBackBottom'", RelativeLayout.class);
        target.mTvCheckAll = Utils.findRequiredViewAsType(source, R.id.tv_bookshelf_check_all, "field 'mTvCheckAll'", TextView.class);
        target.mTvDelete = Utils.findRequiredViewAsType(source, R.id.tv_bookshelf_delete, "field 'mTvDelete'", TextView.class);
        target.mTvComplete = Utils.findRequiredViewAsType(source, R.id.tv_bookshelf_complete, "field 'mTvComplete'", TextView.class);
        target.mImgBackBottom = Utils.findRequiredViewAsType(source, R.id.img_bookshelf_bottom_back, "field 'mImgBackBottom'", ImageView.class);
        target.mTvEditor = Utils.findRequiredViewAsType(source, R.id.tv_bookshelf_editor, "field 'mTvEditor'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        NovelBookshelfActivity target = this.target;
        // A second unbind, or one after target was cleared, throws IllegalStateException rather
        // than running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so the check above trips on any later call.
        this.target = null;

        // Every field set in the constructor is nulled here. A field added there must also be
        // cleared here, or the activity keeps a reference to that view.
        target.mBgBookshelf = null;
        target.mShadowBottom = null;
        target.mShadowTop = null;
        target.mRelAvatar = null;
        target.mImgLoginAvatar = null;
        target.mImgDefaultAvatar = null;
        target.mImgSearch = null;
        target.mTvTitle = null;
        target.mRecyclerBookshelf = null;
        target.mRelEditorBottom = null;
        target.mRelDefaultBottom = null;
        target.mRelBackBottom = null;
        target.mTvCheckAll = null;
        target.mTvDelete = null;
        target.mTvComplete = null;
        target.mImgBackBottom = null;
        target.mTvEditor = null;
    }
}
