/*
 * Shows a dialog that loads a captcha image for the current session and lets the user type the
 * code. onCreate inflates the views, wires the clicks and fetches the first image through
 * UserCenter2345Manager. Each fetch may replace sessionId with a newer value that contains
 * PHPSESSID. Confirm hands the dialog itself to OnConfirmListener, which reads getCode and
 * getSessionId. On a failed check the caller calls onVerifyFailed to show the error text and fetch
 * a fresh image.
 */
package com.zendevan.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevan.R;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.CaptchaModelV2;
import com.zendevan.library1.network.callback.CaptchaCallbackV2;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsReporter;

/**
 * 类说明：带验证码提示的Dialog
 */
public class CaptchaDialog extends BaseDialog implements View.OnClickListener {

    //点击监听
    private OnConfirmListener listener;
    //验证码输入框
    private EditText codeInput;
    //验证码图片资源
    private ImageView codeImage;
    //验证错误的提示
    private TextView errorTips;
    /**
     * These view fields stay null until onCreate runs, which is why the public methods check for
     * null first.
     */
    private TextView confirmButton;
    private TextView cancelButton;
    private String sessionId;

    /**
     * sessionId may be null; it is passed as is to the first captcha fetch.
     */
    public CaptchaDialog(Context context, @Nullable String sessionId) {
        super(context, R.style.uc_customDialog);
        this.sessionId = sessionId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mContentView = LayoutInflater.from(getContext()).inflate(R.layout.uc_dialog_captcha,
                null);
        // The layout parameters come from createLayoutParams rather than from the inflated root,
        // because the view is inflated without a parent.
        setContentView(mContentView, createLayoutParams());

        //初始化内部的View视图
        codeInput = (EditText) findViewById(R.id.verifyCodeEditText);
        codeImage = (ImageView) findViewById(R.id.verifyCodeImageView);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        errorTips = (TextView) findViewById(R.id.verifyCodeErrorTips);

        //注册点击监听
        cancelButton.setOnClickListener(this);
        codeImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The first image is fetched only after codeImage is bound, so the callbacks have a view
        // to update.
        loadCaptcha();
    }

    /**
     * 隐藏错误提示
     */
    public void hideErrorTips() {
        if (errorTips != null) {
            errorTips.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 验证失败时调用此方法，用户界面提示并重新加载验证码
     */
    public void onVerifyFailed() {
        // Always reloads as well, because the old image is no longer useful after a failed check.
        showErrorTips(true);
    }

    /**
     * 显示错误提示
     *
     * @param reloadCaptcha true 重新加载验证码，false 不重新加载验证
     */
    public void showErrorTips(boolean reloadCaptcha) {
        if (errorTips != null) {
            errorTips.setVisibility(View.VISIBLE);
        }
        if (reloadCaptcha) {
            loadCaptcha();
        }
    }

    /**
     * 设置监听
     *
     * @param listener 点击监听
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * 获取当前session值
     * 地址：PHPSESSID=xxxxxx
     *
     * @return
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * 设置sessionID
     *
     * @param sessionId
     * @see {@link #getSessionId()} for more info.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 获取用户输入的验证码
     * 未输入时返回空字符串
     *
     * @return
     */
    public String getCode() {
        // Returns "" both for empty input and before onCreate, so callers never get null.
        if (codeInput != null && !TextUtils.isEmpty(codeInput.getText())) {
            return codeInput.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * 获取验证码图片
     */
    public void loadCaptcha() {
        // Each fetch uses the current sessionId, which an earlier response may already have
        // replaced. If no request is returned, nothing is fetched and the image stays as it was.
        UserCenterRequest requestHandler = UserCenter2345Manager.getInstance().fetchCaptchaV2
                (sessionId);
        if (requestHandler != null) {
            requestHandler.execute(new CaptchaCallbackV2() {

                @Override
                public void onResponse(Object response) {
                    handleResponse((CaptchaModelV2) response);
                }

                @Override
                public void onResultFailed(Object result) {
                    handleFailure((CaptchaModelV2) result);
                }

                @Override
                public void onError(Exception error) {
                    // Failures show the refresh image, and a tap on it calls loadCaptcha again.
                    if (codeImage != null) {
                        codeImage.setImageResource(R.drawable.uc_code_refresh);
                    }
                }

                public void handleResponse(CaptchaModelV2 captchaModel) {
                    if (codeImage != null) {
                        if (captchaModel != null && captchaModel.mBitmap != null) {
                            codeImage.setImageBitmap(captchaModel.mBitmap);
                        } else {
                            codeImage.setImageResource(R.drawable.uc_code_refresh);
                        }
                        // 有时captchaModel不为null,但mSessionId可能为null
                        if (captchaModel != null && !TextUtils.isEmpty(captchaModel
                                .mSessionId)) {
                            // A response whose session lacks PHPSESSID keeps the old sessionId, so
                            // the next fetch and the confirm step still use the last PHPSESSID
                            // value.
                            if (captchaModel.mSessionId.contains("PHPSESSID")) {
                                // 只有取到PHPSESSID才更新
                                sessionId = captchaModel.mSessionId;
                            }
                        }
                    }
                }

                public void handleFailure(CaptchaModelV2 result) {
                    if (codeImage != null) {
                        codeImage.setImageResource(R.drawable.uc_code_refresh);
                    }
                }

            });
        }
    }

    @Override
    public void show() {
        super.show();
        // Reports the show event only after super.show() has returned.
        StatisticsReporter.report("", "", "show");
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity with the bound fields, so a click from any other view is
        // ignored.
        if (view == cancelButton) {
            dismiss();
            StatisticsReporter.report("", "cancel", "click");
        } else if (view == codeImage) {
            StatisticsReporter.report("", "refresh", "click");
            loadCaptcha();
        } else if (view == confirmButton) {
            StatisticsReporter.report("", "confirm", "click");
            if (listener != null) {
                // With no listener, or with empty input, confirm does nothing and the dialog stays
                // open.
                if (TextUtils.isEmpty(codeInput.getText())) {
                    return;
                }
                // The dialog is not dismissed here; the listener decides whether to dismiss it or
                // call onVerifyFailed.
                listener.onConfirm(CaptchaDialog.this);
            }
        }
    }

    /**
     * 确定按钮的点击监听
     */
    public interface OnConfirmListener {
        void onConfirm(CaptchaDialog captchaDialog);
    }
}
