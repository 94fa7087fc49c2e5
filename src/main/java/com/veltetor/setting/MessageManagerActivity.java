/*
 * A settings screen with one switch for news push notifications. onCreate inflates the layout and
 * has ButterKnife fill the annotated fields and attach the handlers through
 * MessageManagerActivity_ViewBinding. It then seeds the switch from the "news_push" preference and
 * applies night styling. A tap on the row flips the switch. A change reported by the switch's
 * checked listener goes to the push helper when one exists.
 */
package com.veltetor.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.widget.SwitchButton;
import com.veltetor.push.PushManager;
import com.veltetor.view.TitleBarLayout;

/**
 * 消息管理
 */
public class MessageManagerActivity extends SlidingActivity {

    @BindView(R.id.titlebar)
    TitleBarLayout mTitleBarLayout;
    @BindView(R.id.shadow_top)
    View mShadowTop;
    @BindView(R.id.message_manager_content)
    LinearLayout mMessageManagerContent;
    @BindView(R.id.news_push_bar)
    LinearLayout mNewsPushBar;
    @BindView(R.id.new_push_text)
    TextView mNewsPushText;
    @BindView(R.id.news_push_notify_checkbox)
    SwitchButton mNewsPush;
    @BindView(R.id.divider_1)
    View mDivider1;
    @BindView(R.id.divider_2)
    View mDivider2;

    @BindView(R.id.line_short_1)
    View mShortLine1;

    Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_manager);
        // Binding must come right after setContentView so that every annotated field is non-null
        // before the lines below use it. The returned Unbinder is what can later clear those
        // fields.
        unbinder = ButterKnife.bind(this);

        updateImmersionBar();
        mTitleBarLayout.setTitle(R.string.setting_message_manager);
        // Starts the switch from the stored "news_push" flag and treats a missing entry as on.
        // This class only reads that flag and never writes it.
        mNewsPush.setChecked(PreferenceUtils.getBoolean(Browser.getApplication(), "news_push", true));
        mNewsPushBar.setVisibility(View.VISIBLE);
        findViewById(R.id.divider_1).setVisibility(View.VISIBLE);

        applyNightMode(mIsModeNight);
        createMask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.news_push_bar)
    void onNewsPushBarClicked() {
        // The 300 ms duration is set before the flip, so the change caused by tapping the row is
        // animated.
        mNewsPush.setAnimationDuration(300);
        mNewsPush.setChecked(!mNewsPush.isChecked());
    }

    @OnCheckedChanged(R.id.news_push_notify_checkbox)
    void onNewsPushNotifyCheckedChanged(boolean isChecked) {
        // With no push helper, the toggle only changes on screen and nothing is forwarded.
        if (PushManager.getPushHelper() != null)
            PushManager.getPushHelper().pushSwitch(this, isChecked);
    }

    /**
     * Night mode reaches the content and the top shadow as their selected state rather than as
     * colours set here.
     */
    private void applyNightMode(boolean isNight) {
        mTitleBarLayout.setNightMode(isNight);
        mMessageManagerContent.setSelected(isNight);
        mShadowTop.setSelected(isNight);
    }
}
