/*
 * Full-screen variant that hides the normal title bar and shows at most one floating back button:
 * the left one for backStyle 1, the right one for 2, and none otherwise. A reward video listener
 * is registered in onCreate and unregistered in onDestroy. Each of its events is forwarded to the
 * page as JSON through the "notifyRewardVideoStatus" handler.
 */
package com.veltetor.gamepark;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.we.model.rewardvideo.IRewardVideoListener;
import com.we.model.rewardvideo.RewardVideoModel;

import org.json.JSONObject;

public class FullScreenBridgeWebViewFragment extends BridgeWebViewFragment {

    /**
     * Set by onArgumentsParsed during super.onCreate, so it is ready when updateTitleVisibility
     * runs in onCreateView.
     */
    protected int backStyle;
    private IRewardVideoListener rewardVideoListener;

    /**
     * Stores no title-bar or home flags, so the parent's defaults apply; hasTitleBar has no effect
     * here because updateTitleVisibility is overridden.
     */
    public static FullScreenBridgeWebViewFragment newInstance(String url, String title, int backStyle) {
        Bundle args = new Bundle();
        args.putString("key_url", url);
        args.putString("h5live_title", title);
        args.putInt("key_backstyle", backStyle);
        FullScreenBridgeWebViewFragment fragment = new FullScreenBridgeWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the arguments have already been parsed.
        registerRewardListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除注册的广告监听
        unregisterRewardListener();
    }

    @Override
    protected void updateTitleVisibility() {
        mTitleLayout.setVisibility(View.GONE);
        if (backStyle == 1) {
            mFullscreenLeftBack.setVisibility(View.VISIBLE);
            mFullscreenRigthBack.setVisibility(View.GONE);
        } else if (backStyle == 2) {
            mFullscreenLeftBack.setVisibility(View.GONE);
            mFullscreenRigthBack.setVisibility(View.VISIBLE);
        } else {
            mFullscreenLeftBack.setVisibility(View.GONE);
            mFullscreenRigthBack.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onArgumentsParsed(Bundle args) {
        if (args != null) {
            backStyle = args.getInt("key_backstyle", 0);
        }
    }

    private void registerRewardListener(){
        // 注册广告原生回调接口
        rewardVideoListener = new IRewardVideoListener() {

            @Override
            public void onAdFail() {
                sendRewardStatus("onAdFail");
            }

            @Override
            public void onAdSuccess() {
                sendRewardStatus("onAdSuccess");
            }

            @Override
            public void onVideoAdStartPlay() {
                sendRewardStatus("onVideoAdStartPlay");
            }

            @Override
            public void onVideoAdFinish() {
                sendRewardStatus("onVideoAdFinish");
            }

            @Override
            public void onAdClick() {
                sendRewardStatus("onAdClick");
            }

            @Override
            public void onAdClose() {
                sendRewardStatus("onAdClose");
            }
        };
        // 注册广告监听
        RewardVideoModel.registerRewardVideoListener(rewardVideoListener);
    }

    private void unregisterRewardListener() {
        // 解除注册的广告监听
        RewardVideoModel.unregisterRewardVideoListener(rewardVideoListener);
    }

    /**
     * For example, "onAdClose" becomes code 200 with status onAdClose. If building the JSON
     * throws, data stays empty and nothing is sent.
     */
    private void sendRewardStatus(String status){
        if (TextUtils.isEmpty(status)){
            return;
        }
        String data = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 200);
            jsonObject.put("status", status);
            data = jsonObject.toString();
        } catch (Exception e){
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(data)){
            bridge.callJsHandler("notifyRewardVideoStatus", data);
        }
    }
}
