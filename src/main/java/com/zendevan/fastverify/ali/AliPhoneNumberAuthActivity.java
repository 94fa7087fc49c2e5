/*
 * Shows the one-tap login page. It displays the masked phone number passed in through start, a
 * logo from the SDK's UI options, a protocol check box with clickable protocol text, and controls
 * to log in, close, or switch to other login methods. Login goes through the manager's
 * AuthInterface.startLogin, but only once the box is ticked. Otherwise a dialog that cannot be
 * cancelled asks for agreement first and logs in on confirm. A static weak reference to the newest
 * page lets finishActivity close it from outside, and protocol link taps are forwarded to the
 * host's ILoginCallBack.
 */
package com.zendevan.fastverify.ali;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.model.LoginPhoneInfo;
import com.zendevan.BaseActivity2;
import com.zendevan.R;
import com.zendevan.UserCenterSDK;
import com.zendevan.callback.ILoginCallBack;
import com.zendevan.callback.UiOptionActionCallBack;
import com.zendevan.config.UcDefaultConfig;
import com.zendevan.helper.LoginStatus;
import com.zendevan.fastverify.AuthInterface;
import com.zendevan.fastverify.PhoneNumberAuthManager;
import com.zendevan.library1.statistics.StatisticsReporter;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.UcLog;
import com.zendevan.listener.UcClickFastSpan;
import com.zendevan.listener.UcOnLimitClickHelper;
import com.zendevan.manager.ActivityStackManager;
import com.zendevan.view.ProtocolDialogBuilder;

import java.lang.ref.WeakReference;

public class AliPhoneNumberAuthActivity extends BaseActivity2 implements UiOptionActionCallBack {

    /**
     * Static so that AliPhoneAuthImpl.finishAuthPage can reach the page without holding it. It is
     * overwritten by each new page and cleared by onDestroy.
     */
    private static WeakReference<Activity> activityRef;
    private ImageView closeIcon;
    private ImageView logoImage;
    private TextView phoneText;
    private CheckBox protocolCheckBox;
    private TextView protocolText;
    private Button loginButton;
    private TextView otherLoginText;

    /**
     * Passes three LoginPhoneInfo fields as string extras, and onCreate requires all three to be
     * non-empty. A null context or info starts nothing.
     */
    public static void start(Context context, LoginPhoneInfo info) {
        if (context == null || info == null) return;
        Intent intent = new Intent(context, AliPhoneNumberAuthActivity.class);
        intent.putExtra("KEY_PHONE_NUMBER", info.getPhoneNumber());
        intent.putExtra("KEY_PROTOCOL_NAME", info.getProtocolName());
        intent.putExtra("KEY_PROTOCOL_URL", info.getProtocolUrl());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_phone_num_auth_layout);
        // Registered and stored before the intent checks, so even a page that finishes at once
        // stays tracked until onDestroy removes it.
        ActivityStackManager.getInstance().add(this);
        activityRef = new WeakReference<>(this);
        final Intent intent = getIntent();
        if (intent == null) {
            UcLog.e("AliPhoneNumberAuthActivity", "AliPhoneNumberAuthActivity receive intent is NULL");
            finish();
            return;
        }
        final String phoneNumber = intent.getStringExtra("KEY_PHONE_NUMBER");
        final String protocolName = intent.getStringExtra("KEY_PROTOCOL_NAME");
        final String protocolUrl = intent.getStringExtra("KEY_PROTOCOL_URL");
        // All three extras must be non-empty. Otherwise the page closes before any view is bound
        // or the show event is reported.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(protocolName) || TextUtils.isEmpty(protocolUrl)) {
            UcLog.e("AliPhoneNumberAuthActivity", "AliPhoneNumberAuthActivity receive data is NULL");
            finish();
            return;
        }

        // 统计 快捷登录页显示
        StatisticsReporter.report("alilogin","","show");

        closeIcon = findViewById(R.id.iv_close);
        logoImage = findViewById(R.id.ivLogo);
        phoneText = findViewById(R.id.tvPhone);
        protocolCheckBox = findViewById(R.id.cbProtocol);
        protocolText = findViewById(R.id.tvProtocol);
        loginButton = findViewById(R.id.loginBtn);
        otherLoginText = findViewById(R.id.other_login_tv);



        // The logo uses the icon resource name from the SDK's UI options, turned into a drawable
        // id by getDrawableId.
        UcDefaultConfig.UiOption uiOption = UserCenterSDK.getInstance().getUiOption();
        // 快捷登录页面logo
        logoImage.setImageResource(getDrawableId(uiOption.getIconResName()));
        // 快捷登录页面手机号
        phoneText.setText(phoneNumber);
        // 一键登录按钮
        setupLoginButton(loginButton);
        // 一键登录协议
        setProtocolText(protocolName, protocolUrl);
        // 点击关闭
        closeIcon.setOnClickListener((v)->{
            onCloseClick(v);
        });
        // 点击登录
        loginButton.setOnClickListener(new UcOnLimitClickHelper((v)->{
            // protocolName and protocolUrl are captured so that an unticked box can open the
            // agreement dialog with the same operator protocol.
            onLoginClick(protocolName,protocolUrl,v);
        }));

        // 其他登录方式点击
        otherLoginText.setOnClickListener(new UcOnLimitClickHelper((v)->{
            onOtherLoginClick(v);
        }));

        // 统计一键登录遮罩层显示 总结
        StatisticsReporter.report("dlbg","all","show");
        // 统计一键登录遮罩层tab显示 运营商的
        StatisticsReporter.report("dlbg","ym","show");
    }

    // 关闭
    private void onCloseClick(View v) {
        finish();
        // 统计 点击快捷登录关闭
        StatisticsReporter.report("alilogin","close","click");
    }

    // 登录
    private void onLoginClick(String protocolName,String protocolUrl,View v) {

        // The click is reported whether login starts or the agreement dialog opens.
        if (protocolCheckBox.isChecked()) {
            // 认证登录
            startAuthLogin();
        } else {
            // 弹窗协议提醒框
            showProtocolDialog(protocolName,protocolUrl);
        }
        // 统计 点击一键登录
        StatisticsReporter.report("alilogin","login","click");
    }


    // 其他登录方式
    private void onOtherLoginClick(View v) {
        // 跳转到其他登录方式
        UserCenterSDK.getInstance().enterOtherLoginPage(this);
        // The other login page is opened with this activity as the context before this page
        // finishes.
        finish();
        // 统计 点击其他登录方式
        StatisticsReporter.report("alilogin","others","click");
    }

    // 认证登录
    private void startAuthLogin() {
        // If init never ran or failed, the interface is null and the tap does nothing. Results of
        // startLogin go to the manager's callbacks, not back to this page.
        AuthInterface mAuthInterface = PhoneNumberAuthManager.getInstance().getAuthInterface();
        if (mAuthInterface != null) {
            mAuthInterface.startLogin(AliPhoneNumberAuthActivity.this);
        }
    }

    // 协议
    private void setProtocolText(final String protocolName, final String protocolUrl) {
        // onCreate already rejects empty values, so this guard matters only for other callers.
        // Returning here also skips binding the check box.
        if (TextUtils.isEmpty(protocolName) || TextUtils.isEmpty(protocolUrl)) {
            return;
        }

        UcClickFastSpan userProtocolSpan = new UcClickFastSpan() {
            @Override
            public void onFastClick(View v) {
                onProtocolClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (null != ds)
                    ds.setUnderlineText(false);
            }
        };

        UcClickFastSpan privacySpan = new UcClickFastSpan() {
            @Override
            public void onFastClick(View v) {
                onPrivacyClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (null != ds)
                    ds.setUnderlineText(false);
            }
        };

        UcClickFastSpan operatorSpan = new UcClickFastSpan() {
            @Override
            public void onFastClick(View v) {
                onOperatorProtocolClick(protocolName, protocolUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (null != ds)
                    ds.setUnderlineText(false);
            }
        };

        int gray = Color.parseColor("#666666");
        int blue = Color.parseColor("#3097FD");


        ForegroundColorSpan grayColorSpan1 = new ForegroundColorSpan(gray);
        ForegroundColorSpan grayColorSpan2 = new ForegroundColorSpan(gray);
        ForegroundColorSpan blueColorSpan1 = new ForegroundColorSpan(blue);
        ForegroundColorSpan blueColorSpan2 = new ForegroundColorSpan(blue);

        // The colour offsets assume a fixed layout of the formatted protocol_content_sy text: gray
        // for 0–7, blue for 7–20, gray for 20–22 and blue from 22 to the end. The text must be at
        // least 22 characters long, or setSpan throws.
        String tipText = getString(R.string.protocol_content_sy,protocolName);
        SpannableString sp2 = new SpannableString(tipText);
        sp2.setSpan(grayColorSpan1, 0, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp2.setSpan(blueColorSpan1, 7, 20, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp2.setSpan(grayColorSpan2, 20, 22, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp2.setSpan(blueColorSpan2, 22, sp2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        // Clickable ranges: 7–13 calls onProtocolClick and 14–20 calls onPrivacyClick, so
        // character 13 is blue but not clickable. From 22 to the end calls onOperatorProtocolClick
        // with the intent's name and URL.
        sp2.setSpan(userProtocolSpan, 7, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp2.setSpan(privacySpan, 14, 20, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sp2.setSpan(operatorSpan, 22, sp2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets the clickable spans receive taps. The transparent highlight
        // keeps the tapped range from being tinted.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        protocolText.setText(sp2);

        // The box is set from LoginStatus before the listener is attached, so this initial value
        // is not written back. Later changes, including the dialog's setChecked(true), are saved
        // through onProtocolCheckChanged.
        protocolCheckBox.setChecked(LoginStatus.isProtocolAgreed());
        protocolCheckBox.setOnCheckedChangeListener((buttonView, isChecked)->{
            onProtocolCheckChanged(buttonView,isChecked);
        });
    }

    // 协议变化
    private static void onProtocolCheckChanged(CompoundButton buttonView, boolean isChecked) {
        LoginStatus.setProtocolAgreed(isChecked);
    }

    private void showProtocolDialog(final String protocolName, final String protocolUrl){
        if(!ContextUtils.checkContext(this)
                || TextUtils.isEmpty(protocolName)
                || TextUtils.isEmpty(protocolUrl))
            return;
        // The spans at 16–22, 23–29, and from 30 to 30 plus the name's length assume that
        // protocol_content_sy_dialog places the protocol name at offset 30. For example, a
        // 4-character name makes 30–34 clickable. A shorter text makes setSpan throw.
        String protocolDialogTip = getString(R.string.protocol_content_sy_dialog,protocolName);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(protocolDialogTip);
        spannableString.setSpan(new UcClickFastSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.login_private_protocol_title_color));
            }

            @Override
            public void onFastClick(@NonNull View widget) {
                onProtocolClick();
            }
        },16, 22,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new UcClickFastSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.login_private_protocol_title_color));
            }

            @Override
            public void onFastClick(@NonNull View widget) {
                onPrivacyClick();
            }
        },23, 29,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new UcClickFastSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.login_private_protocol_title_color));
            }

            @Override
            public void onFastClick(@NonNull View widget) {
                onOperatorProtocolClick(protocolName, protocolUrl);
            }
        },30, 30 + protocolName.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ProtocolDialogBuilder protocolDialogBuilder = ProtocolDialogBuilder.create(this);
        // Neither the back key nor a touch outside closes the dialog, so the user must press one
        // of its two buttons.
        protocolDialogBuilder.setCanceledOnTouchOutside(false);
        protocolDialogBuilder.setCancelable(false);
        protocolDialogBuilder
                .setTitle(getString(R.string.protocol_title))
                .setTitleColor(getResources().getColor(R.color.bt_code_enable_textColor))
                .setContent(spannableString)
                .setContentTextSize(16)
                .setContentColor(getResources().getColor(R.color.bt_code_enable_textColor))
                .setNegativeText(getString(R.string.protocol_cancel))
                .setNegativeTextColor(getResources().getColor(R.color.bt_code_enable_textColor))
                .setPositiveText(getString(R.string.protocol_agree))
                .setPositiveTextColor(getResources().getColor(R.color.login_private_protocol_title_color))
                .setOnButtonClickListener(new ProtocolDialogBuilder.OnButtonClickListener() {

                    @Override
                    public void onNegativeClick(ProtocolDialogBuilder builder) {
                        // 统计 协议弹窗取消
                        StatisticsReporter.report("yyxy", "cancel", "click");
                    }

                    // Confirm ticks the box, which records agreement in LoginStatus through its
                    // listener, and then starts login. Cancel only reports and leaves the box
                    // unticked.
                    @Override
                    public void onPositiveClick(ProtocolDialogBuilder builder) {
                        // 统计 协议弹窗确定
                        StatisticsReporter.report("yyxy", "confirm", "click");
                        if (protocolCheckBox != null)
                            protocolCheckBox.setChecked(true);

                        // 认证登录
                        startAuthLogin();
                    }
                })
                .show();
        // 统计 协议弹窗曝光
        StatisticsReporter.report("yyxy", "", "show");
    }


    /**
     * This handler and the two below only forward to the host's ILoginCallBack. They pass string
     * resources for the protocol and privacy taps, and the intent's name and URL for the operator
     * protocol. With no host callback, a tap does nothing.
     */
    private void onProtocolClick() {
        ILoginCallBack mLoginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
        if (mLoginCallBack != null) {
            mLoginCallBack.onProtocolClick(getString(R.string.uc_login_protocol_str));
        }
    }

    private void onPrivacyClick() {
        ILoginCallBack mLoginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
        if (mLoginCallBack != null) {
            mLoginCallBack.onPrivacyClick(getString(R.string.uc_login_privacy_str));
        }
    }

    private void onOperatorProtocolClick(final String protocolName, final String protocolUrl) {
        ILoginCallBack mLoginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
        if (mLoginCallBack != null) {
            mLoginCallBack.onOperatorProtocolClick(protocolName,protocolUrl);
        }
    }


    @Override
    protected void onDestroy() {
        // Clears the shared reference if it still points at this page, so later finishActivity
        // calls do nothing.
        super.onDestroy();
        ActivityStackManager.getInstance().remove(this);
        if (null != activityRef && activityRef.get() == this) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * Closes the page activityRef points at, which is the most recently created page unless it has
     * been destroyed. Does nothing when no page is referenced or it was collected.
     */
    public static void finishActivity() {
        if (null != activityRef) {
            Activity activity = activityRef.get();
            if (null != activity)
                activity.finish();
        }
    }

    @Override
    public void hideLoadingDlg() {
        // This UiOptionActionCallBack hook and enterNextPage below go through the manager, which
        // works on its own tracked dialog or the current top activity rather than this page.
        PhoneNumberAuthManager.getInstance().dismissLoadingDialog();
    }

    @Override
    public void enterNextPage() {
        // 用户登录提示
        PhoneNumberAuthManager.getInstance().showSwitchLoginDialog();
    }
}
