/*
 * Builds the login screen from uc_activity_login and prefills the phone and account fields. It
 * decides from getPageMode and the presenter's login types which tabs and third-party icons to
 * show. Clicks go through onClick to a LoginPresenterImpl, which calls back through the LoginView
 * methods below for loading dialogs, errors, input checks, the SMS countdown and captcha dialogs.
 * The protocol checkbox and LoginStatus mirror each other, and checkAgreement gates on the box,
 * offering a dialog that can tick it. Subclasses narrow the page by overriding getPageMode,
 * getPageTitle and onLoginClick.
 */
package com.zendevan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevan.BaseActivity2;
import com.zendevan.R;
import com.zendevan.UserCenterSDK;
import com.zendevan.config.UcDefaultConfig;
import com.zendevan.helper.LoadingDialogHelper;
import com.zendevan.helper.LoginStatus;
import com.zendevan.helper.ToastHelper;
import com.zendevan.library1.model.UcLoginType;
import com.zendevan.library1.statistics.StatisticsReporter;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.listener.UcClickFastSpan;
import com.zendevan.login.LoginInterceptor;
import com.zendevan.login.LoginPresenter;
import com.zendevan.login.LoginPresenterImpl;
import com.zendevan.view.CaptchaDialog;
import com.zendevan.view.ProtocolDialogBuilder;
import com.zendevan.view.login.LoginView;

import java.util.List;

/**
 * The login page: SMS code login and password login (as the login types allow), QQ and WeChat,
 * and the protocol box that every login waits for.
 */
public class UCLoginActivity extends BaseActivity2 implements LoginView, View.OnClickListener {
    /**
     * MODE_ALL offers every way the login types allow, MODE_CODE only the SMS code form,
     * MODE_PASSWORD only the password form.
     */
    protected static final int MODE_ALL = 0;
    protected static final int MODE_CODE = 1;
    protected static final int MODE_PASSWORD = 2;

    /**
     * Created in onCreate and released in onDestroy; every login action and every result goes
     * through it.
     */
    protected LoginPresenter presenter;
    private TextView titleView;
    private TextView tabPhone;
    private TextView tabPassword;
    private View phoneLayout;
    private View passwordLayout;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeView;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView loginButton;
    private CheckBox protocolBox;
    private View thirdLayout;
    private Dialog loadingDialog;
    private CountDownTimer countDownTimer;
    /**
     * True while the password form is shown; onLoginClick chooses between password and SMS login
     * from it.
     */
    private boolean passwordMode;

    /**
     * Opens the page with a phone to prefill. NEW_TASK is added when the context is not an
     * Activity, which Android requires for starting an activity from such a context.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, UCLoginActivity.class);
        intent.putExtra("phone", phone);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Which ways this page offers; subclasses offer one.
     */
    protected int getPageMode() {
        return MODE_ALL;
    }

    /**
     * A title text resource, or 0 for the host's login title.
     */
    protected int getPageTitle() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_activity_login);
        presenter = new LoginPresenterImpl(this);

        ImageView back = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        tabPhone = (TextView) findViewById(R.id.tv_tab_phone);
        tabPassword = (TextView) findViewById(R.id.tv_tab_password);
        phoneLayout = findViewById(R.id.ll_phone_login);
        passwordLayout = findViewById(R.id.ll_password_login);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        accountInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_password);
        loginButton = (TextView) findViewById(R.id.btn_login);
        protocolBox = (CheckBox) findViewById(R.id.cb_protocol);
        thirdLayout = findViewById(R.id.ll_third_login);

        UcDefaultConfig.UiOption uiOption = UserCenterSDK.getInstance().getUiOption();
        back.setVisibility(uiOption.isNeedLoginBackIcon() ? View.VISIBLE : View.GONE);
        // Title precedence: a subclass's title resource, else the host's spannable login text,
        // else the layout's own text.
        if (getPageTitle() != 0) {
            titleView.setText(getPageTitle());
        } else if (uiOption.getLoginSpannableText() != null) {
            titleView.setText(uiOption.getLoginSpannableText());
        }
        // A result of 0 is treated as no drawable, so the layout's button background is kept.
        int buttonBg = getDrawableId(uiOption.getButtonResName());
        if (buttonBg != 0) {
            loginButton.setBackgroundResource(buttonBg);
        }

        String phone = getIntent() == null ? null : getIntent().getStringExtra("phone");
        // An empty or missing phone extra falls back to the phone saved under KEY_LOGIN_PHONE.
        phoneInput.setText(TextUtils.isEmpty(phone) ? DataUtil.getString(this, "KEY_LOGIN_PHONE") : phone);
        accountInput.setText(DataUtil.getString(this, "KEY_LOGIN_ACCOUNT"));

        List<String> types = presenter.getLoginTypes();
        // Example: in MODE_ALL with types holding only the password and WeChat names, both tabs
        // and the WeChat icon show while QQ stays hidden. In MODE_CODE every tab and icon is
        // hidden whatever the types hold. The tabs show only in MODE_ALL with password login, the
        // one case with two forms to switch between.
        boolean hasPassword = getPageMode() == MODE_PASSWORD
                || (getPageMode() == MODE_ALL && types.contains(UcLoginType.PASSWORD.getTypeName()));
        boolean hasQq = getPageMode() == MODE_ALL && types.contains(UcLoginType.QQ.getTypeName());
        boolean hasWx = getPageMode() == MODE_ALL && types.contains(UcLoginType.WX.getTypeName());
        tabPhone.setVisibility(getPageMode() == MODE_ALL && hasPassword ? View.VISIBLE : View.GONE);
        tabPassword.setVisibility(getPageMode() == MODE_ALL && hasPassword ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_login_qq).setVisibility(hasQq ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_login_wx).setVisibility(hasWx ? View.VISIBLE : View.GONE);
        thirdLayout.setVisibility(hasQq || hasWx ? View.VISIBLE : View.GONE);
        // Only MODE_PASSWORD opens on the password form; the other modes start on the SMS code
        // form.
        showPasswordMode(getPageMode() == MODE_PASSWORD);

        setupProtocol();
        back.setOnClickListener(this);
        tabPhone.setOnClickListener(this);
        tabPassword.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findViewById(R.id.iv_login_qq).setOnClickListener(this);
        findViewById(R.id.iv_login_wx).setOnClickListener(this);
        StatisticsReporter.report("dlbg", "ym", "show");
    }

    /**
     * Keeps passwordMode, the visible form and the tab selection in step; tab selection is set
     * even while the tabs are hidden.
     */
    private void showPasswordMode(boolean password) {
        passwordMode = password;
        phoneLayout.setVisibility(password ? View.GONE : View.VISIBLE);
        passwordLayout.setVisibility(password ? View.VISIBLE : View.GONE);
        tabPhone.setSelected(!password);
        tabPassword.setSelected(password);
    }

    private void setupProtocol() {
        TextView protocolText = (TextView) findViewById(R.id.tv_protocol);
        // No interceptor here, so taps on the links go to the host's ILoginCallBack.
        protocolText.setText(buildProtocolText(getString(R.string.uc_login_protocol_tip), null));
        // LinkMovementMethod is what lets the clickable spans receive taps.
        protocolText.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        // The box starts from the stored agreement and writes every change back, including the
        // tick set by the agreement dialog in checkAgreement.
        protocolBox.setChecked(LoginStatus.isProtocolAgreed());
        protocolBox.setOnCheckedChangeListener((buttonView, isChecked) -> LoginStatus.setProtocolAgreed(isChecked));
    }

    /**
     * The text with the protocol and privacy titles made links; with an interceptor the taps go
     * through it.
     */
    private CharSequence buildProtocolText(String text, final LoginInterceptor interceptor) {
        SpannableString span = new SpannableString(text);
        final String protocol = getString(R.string.login_user_protocol_title);
        final String privacy = getString(R.string.login_privacy_title);
        // Each title gets a link only at its first occurrence, and a title missing from the text
        // gets none.
        int start = text.indexOf(protocol);
        if (start >= 0) {
            span.setSpan(new UcClickFastSpan() {
                @Override
                public void onFastClick(View v) {
                    if (interceptor != null) {
                        interceptor.onProtocolClick(protocol, protocol);
                    } else if (UserCenterSDK.getInstance().getLoginCallBack() != null) {
                        UserCenterSDK.getInstance().getLoginCallBack().onProtocolClick(getString(R.string.uc_login_protocol_str));
                    }
                }
            }, start, start + protocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        start = text.indexOf(privacy);
        if (start >= 0) {
            span.setSpan(new UcClickFastSpan() {
                @Override
                public void onFastClick(View v) {
                    if (interceptor != null) {
                        interceptor.onProtocolClick(privacy, privacy);
                    } else if (UserCenterSDK.getInstance().getLoginCallBack() != null) {
                        UserCenterSDK.getInstance().getLoginCallBack().onPrivacyClick(getString(R.string.uc_login_privacy_str));
                    }
                }
            }, start, start + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_tab_phone) {
            showPasswordMode(false);
        } else if (id == R.id.tv_tab_password) {
            showPasswordMode(true);
        } else if (id == R.id.tv_send_code) {
            // The code is requested with country code 86 and no captcha dialog; startCaptchaVerify
            // repeats this call with one.
            presenter.sendPhoneCode("86", getPhone(), null);
        } else if (id == R.id.btn_login) {
            onLoginClick();
        } else if (id == R.id.iv_login_qq) {
            presenter.loginWithQq(this);
        } else if (id == R.id.iv_login_wx) {
            presenter.loginWithWeixin(this);
        }
    }

    protected void onLoginClick() {
        if (passwordMode) {
            // Password login needs both fields filled, while the SMS path passes the phone and
            // trimmed code straight to the presenter.
            if (TextUtils.isEmpty(getAccount()) || TextUtils.isEmpty(getPassword())) {
                ToastHelper.showToast(this, getString(R.string.uc_input_account_password));
                return;
            }
            presenter.requestFToken(this, null, false);
        } else {
            presenter.loginByPhoneCode2(getPhone(), codeInput.getText().toString().trim());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the presenter can check its loading state whenever the page
        // comes back to the front.
        presenter.checkLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started during login are handed to the presenter.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no tick touches views of a destroyed page; the dialog
        // goes and the presenter is released before the activity ends.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        dismissLoading();
        presenter.release();
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoading(String message) {
        // Any earlier dialog is dismissed first so at most one loading dialog is held; no new one
        // is shown once the page is finishing.
        dismissLoading();
        if (!isFinishing()) {
            loadingDialog = LoadingDialogHelper.createLoadingDialog(this);
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        LoadingDialogHelper.dismissDialog(loadingDialog);
        // Cleared so a later showLoading or onDestroy does not act on the old dialog.
        loadingDialog = null;
    }

    @Override
    public void showError(int code, String message) {
        // An empty message falls back to the generic login failure text.
        ToastHelper.showErrorToast(this, TextUtils.isEmpty(message) ? getString(R.string.uc_login_failed) : message);
    }

    @Override
    public void showVerifyFailed(String message) {
        ToastHelper.showErrorToast(this, TextUtils.isEmpty(message) ? getString(R.string.uc_verify_failed) : message);
    }

    @Override
    public void closePage() {
        // Tells the SDK before finishing this page.
        UserCenterSDK.getInstance().finishLoginActivity();
        finish();
    }

    @Override
    public void logEvent(String type, String action) {
        StatisticsReporter.report(type, "", action);
    }

    @Override
    public void logEventWithCode(String type, String action, String code) {
        StatisticsReporter.report(type, "", action, code);
    }

    /**
     * Returns true at once when the box is ticked. Otherwise it returns false, and when showDialog
     * is set and the page is live it shows the agreement dialog, whose links go through the
     * interceptor. Agreeing ticks the box, which also stores the choice, then calls
     * interceptor.proceed; refusing calls cancel. The false return stays false even if the user
     * agrees later, so only the interceptor learns that outcome.
     */
    @Override
    public boolean checkAgreement(boolean showDialog, final LoginInterceptor interceptor) {
        if (protocolBox.isChecked()) {
            return true;
        }
        if (showDialog && !isFinishing()) {
            ProtocolDialogBuilder.create(this)
                    .setTitle(getString(R.string.protocol_title))
                    .setContent(buildProtocolText(getString(R.string.uc_login_protocol_dialog), interceptor))
                    .setNegativeText(getString(R.string.protocol_cancel))
                    .setPositiveText(getString(R.string.protocol_agree))
                    .setOnButtonClickListener(new ProtocolDialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onNegativeClick(ProtocolDialogBuilder builder) {
                            if (interceptor != null) {
                                interceptor.cancel();
                            }
                        }

                        @Override
                        public void onPositiveClick(ProtocolDialogBuilder builder) {
                            protocolBox.setChecked(true);
                            if (interceptor != null) {
                                interceptor.proceed();
                            }
                        }
                    })
                    .show();
        }
        return false;
    }

    @Override
    public boolean isAccountInputVisible() {
        // Reports which form is shown, not whether password login is offered.
        return passwordLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public String getAccount() {
        return accountInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Not trimmed, so spaces count as part of the password; the account and phone are trimmed.
        return passwordInput.getText().toString();
    }

    @Override
    public String getPhone() {
        return phoneInput.getText().toString().trim();
    }

    @Override
    public boolean checkPhoneInput() {
        // Requires exactly 11 digits starting with 1: 12345678901 passes, while 22345678901 or a
        // 12-digit string fails and shows a toast.
        if (getPhone().matches("1\\d{10}")) {
            return true;
        }
        ToastHelper.showToast(this, getString(R.string.uc_input_right_phone));
        return false;
    }

    @Override
    public boolean checkPhoneCodeInput() {
        // The phone is checked first, so a bad phone shows only the phone toast.
        if (!checkPhoneInput()) {
            return false;
        }
        if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            ToastHelper.showToast(this, getString(R.string.uc_input_code));
            return false;
        }
        return true;
    }

    @Override
    public void startCountDown() {
        // A running timer is cancelled first, so a resend restarts the count from 60 s.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        sendCodeView.setEnabled(false);
        // Runs 60 s with 1 s ticks, showing the whole seconds left (integer division truncates, so
        // 2500 ms shows 2), then re-enables the button with the send text.
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeView.setText(getString(R.string.uc_code_countdown, millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
                sendCodeView.setEnabled(true);
                sendCodeView.setText(R.string.uc_send_code);
            }
        }.start();
        codeInput.requestFocus();
    }

    @Override
    public void startCaptchaVerify(String sessionId) {
        // Nothing is shown on a finishing page.
        if (isFinishing()) {
            return;
        }
        final CaptchaDialog dialog = new CaptchaDialog(this, sessionId);
        // Confirming resends the code request, this time with the captcha dialog.
        dialog.setOnConfirmListener(captchaDialog -> presenter.sendPhoneCode("86", getPhone(), captchaDialog));
        dialog.show();
    }

    @Override
    public void showCaptchaDialog(final String cookie, final String unf, final String flToken) {
        if (isFinishing()) {
            return;
        }
        final CaptchaDialog dialog = new CaptchaDialog(this, cookie);
        // Confirming retries the password login with the values handed in here and the dialog.
        dialog.setOnConfirmListener(captchaDialog -> presenter.loginWithPassword(this, unf, flToken, cookie, captchaDialog));
        dialog.show();
    }

    @Override
    public void clearInput() {
        // Phone and account are kept; only the code and password are cleared.
        codeInput.setText("");
        passwordInput.setText("");
    }
}
