/*
 * Decides whether one-tap login may start. Both config switches must be on, after which only the
 * READ_PHONE_STATE permission is checked. Each config failure reports 402 through UcInitCallBack,
 * and a missing permission calls permissionRefused. A granted permission is only logged, with no
 * callback.
 */
package com.zendevan.init;

import android.Manifest;
import android.content.Context;

import com.zendevan.UcInitCallBack;
import com.zendevan.helper.PermissionHelper;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.util.UcLog;

/**
 * 阿里云号码认证初始化
 * */
public class FastVerifyInitializer {

  public static void init(Context context, final UcInitCallBack ucInitCallBack) {

    if (context == null) {
      return;
    }

    if (!UserCenterConfig.isFastVerifyEnable()) {
      UcLog.i("init fastVerify config close");
      if (ucInitCallBack != null) {
        ucInitCallBack.initResult(402,"一键登录初始化失败");
      }
      return;
    }

    if (!UserCenterConfig.isFastVerifyConfigEnable()) {
      UcLog.i("init fastVerify error config empty");
      if (ucInitCallBack != null) {
        ucInitCallBack.initResult(402,"一键登录初始化失败");
      }
      return;
    }


    // 权限
    checkPermission(context,ucInitCallBack, Manifest.permission.READ_PHONE_STATE);

  }

  /**
   * 检测权限
   */
  private static void checkPermission(Context context,final UcInitCallBack ucInitCallBack,String... permissions) {
    // Only checks the permission; no request is made here.
    if (PermissionHelper.hasPermissions(context, permissions)) {
      UcLog.i("fastVerify checkPermission onPermissionsGranted");
    } else {
      UcLog.i("fastVerify checkPermission onPermissionsDenied");
      if (ucInitCallBack !=null) {
        ucInitCallBack.permissionRefused();
      }
    }
  }
}
