package com.zendevan.helper;

import com.zendevan.UserCenterSDK;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.util.DataUtil;

/**
 * Whether the user agreed to the login protocol, shared by all login pages and kept across starts.
 */
public class LoginStatus {
    private static final String KEY = "protocolAgreed";
    private static Boolean protocolAgreed;

    public static boolean isProtocolAgreed() {
        if (protocolAgreed == null) {
            protocolAgreed = DataUtil.contains(UserCenterSDK.getInstance().getContext(), KEY)
                    ? DataUtil.getBoolean(UserCenterSDK.getInstance().getContext(), KEY)
                    : UserCenterConfig.protocolStatus;
        }
        return protocolAgreed;
    }

    public static void setProtocolAgreed(boolean agreed) {
        protocolAgreed = agreed;
        DataUtil.setBooleanToSharedPre(UserCenterSDK.getInstance().getContext(), KEY, agreed);
    }

    /**
     * The host's default: with true the protocol box starts ticked.
     */
    public static void setProtocolStatus(boolean status) {
        UserCenterConfig.protocolStatus = status;
        protocolAgreed = null;
    }
}
