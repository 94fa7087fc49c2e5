/*
 * Builds the signed-in user's page from AccountManager's current values when its view is created.
 * It reads the star-union switches to decide which rows show. The bookmark row starts a
 * BookmarkSyncer and stores the time in the bookmark_sync_time preference, which showSyncTime
 * reads back. Logout goes through a confirm dialog into UserCenterBridge.userLogout, with this
 * fragment as the bridge's LogoutListener; the failure callback shows a toast, and onLogout
 * finishes the host activity with RESULT_OK.
 */
package com.veltetor.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.account.ShareAuthManager;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.account.view.CircleImageView;
import com.veltetor.account.webviewbridge.UserCenterBridge;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncer;
import com.veltetor.starunion.adswitch.StarSwitchBean;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.widget.CustomToast;

import butterknife.Unbinder;

/**
 * The signed-in user's page: name and avatar, bookmark sync, the gift and star-union rows, and
 * logout from the title bar.
 */
public class LogoutFragment extends Fragment implements View.OnClickListener, UserCenterBridge.LogoutListener {
    /**
     * These view fields are assigned nowhere else in this class; the binding made in onCreateView
     * fills them from the inflated layout.
     */
    ScrollView mScrollRoot;
    RelativeLayout mLayoutUserInfo;
    CircleImageView mImgPortrait;
    TextView mTvUserName;
    RelativeLayout mLayoutSyncBookmark;
    ImageView mImgBookmark;
    TextView mTvBookmarkInfo;
    TextView mTvBookmarkTime;
    RelativeLayout mLayoutGift;
    View mTvDivider1;
    ImageView mImgGift;
    TextView mTvGift;
    ImageView mImgGiftArrow;
    RelativeLayout mRelStarUnion;
    View mTvDivider2;
    ImageView mIvStarUnion;
    TextView mTvStarUnionLeft;
    TextView mTvStarUnionRight;
    ImageView mIvStarUnionArrow;
    TitleBarLayout mTitleBarLayout;
    View mViewShadow;
    TextView mUserCenterPageText;
    View mImmersionBarStub;

    /**
     * The result of the binding; onDestroyView uses it to release the bound views.
     */
    private Unbinder unbinder;

    public static LogoutFragment newInstance() {
        return new LogoutFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_logout, container, false);
        // Must run before the lines below, since every view field used after it is filled here.
        unbinder = new LogoutFragment_ViewBinding(this, root);
        mTitleBarLayout.setTitle(R.string.user_center_title);
        mTitleBarLayout.setRightMenuTitle(R.string.user_center_logout);
        mTitleBarLayout.setRightMenuShow(true);
        // The title bar's right menu becomes the logout entry; it only opens the confirm dialog
        // and does not log out by itself.
        mTitleBarLayout.setRightMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });
        mLayoutSyncBookmark.setOnClickListener(this);
        mLayoutGift.setOnClickListener(this);
        mRelStarUnion.setOnClickListener(this);
        // Runs once per view creation, so a name or avatar that changes later shows only after the
        // view is rebuilt.
        showAccount();
        return root;
    }

    private void showAccount() {
        AccountManager account = AccountManager.getInstance();
        String name = account.getNickname();
        // The displayed name falls back in order: nickname, then username, then phone. For
        // example, an empty nickname with username "reader" shows "reader"; if both are empty, the
        // phone is shown.
        if (TextUtils.isEmpty(name)) {
            name = account.getUsername();
        }
        mTvUserName.setText(TextUtils.isEmpty(name) ? account.getPhone() : name);
        if (!TextUtils.isEmpty(account.getAvatar())) {
            Glide.with(this).load(account.getAvatar()).into(mImgPortrait);
        }
        showSyncTime();

        StarSwitchBean.DataBean.PersonalCenterSwitchBean gift = StarSwitchUtils.getPersonalCenterSwitch();
        // The gift row and its divider appear only when the switch exists and its status equals
        // STATUS_OPEN; a null switch hides both.
        boolean showGift = gift != null && gift.status == StarSwitchBean.STATUS_OPEN;
        mLayoutGift.setVisibility(showGift ? View.VISIBLE : View.GONE);
        mTvDivider1.setVisibility(showGift ? View.VISIBLE : View.GONE);
        // An empty gift title leaves the layout's own text in place.
        if (showGift && !TextUtils.isEmpty(gift.title)) {
            mTvGift.setText(gift.title);
        }
        // The star-union row and its divider follow the master switch alone.
        boolean showStar = StarSwitchUtils.isMasterSwitchOn();
        mRelStarUnion.setVisibility(showStar ? View.VISIBLE : View.GONE);
        mTvDivider2.setVisibility(showStar ? View.VISIBLE : View.GONE);
    }

    private void showSyncTime() {
        // 0 is the default, meaning no sync was ever stored, so any value of 0 or less shows the
        // never-synced text; otherwise the milliseconds are formatted as yyyy-MM-dd HH:mm.
        long time = PreferenceUtils.getLong(Browser.getApplication(), "bookmark_sync_time", 0L);
        mTvBookmarkTime.setText(time <= 0 ? getString(R.string.user_center_never_synced)
                : android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", time));
    }

    @Override
    public void onClick(View v) {
        if (v == mLayoutSyncBookmark) {
            new BookmarkSyncer(Browser.getApplication(), new Handler()).sync();
            // The time is written right after sync() is called, so it records when the sync was
            // started, not when it finished.
            PreferenceUtils.putLong(Browser.getApplication(), "bookmark_sync_time", System.currentTimeMillis());
            showSyncTime();
            CustomToast.showShortResource(Browser.getApplication(), R.string.user_center_syncing);
        } else if (v == mLayoutGift || v == mRelStarUnion) {
            // The gift and star-union rows both open the task center with the same argument.
            IntentLauncher.openTaskCenter(false);
        }
    }

    private void confirmLogout() {
        Activity activity = getActivity();
        // A dialog needs a live activity, so a detached or finishing host shows nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new android.app.AlertDialog.Builder(activity)
                .setMessage(R.string.user_center_logout_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.user_center_logout, (dialog, which) -> logout())
                .show();
    }

    /**
     * Signs out as the user-center page's JS does, and drops the QQ authorization.
     */
    private void logout() {
        Activity activity = getActivity();
        // The fragment passes itself as the bridge's LogoutListener, whose callbacks are onError2
        // and onLogout below.
        new UserCenterBridge(this).userLogout("");
        // Drops the QQ authorization alongside the account logout; the listener's onError is
        // empty, so a failure there passes silently.
        ShareAuthManager.getInstance().deleteQqOauth(activity, new UMAuthListener() {
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
            }
        });
    }

    @Override
    public void onError2() {
        // Only a toast is shown, so the page stays open and the user stays on it.
        CustomToast.showShortResource(Browser.getApplication(), R.string.user_center_logout_failed);
    }

    @Override
    public void onLogout() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // RESULT_OK with an empty intent lets the activity that opened this page see that
            // logout happened.
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is cleared after unbinding, so a second onDestroyView does not unbind again.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
