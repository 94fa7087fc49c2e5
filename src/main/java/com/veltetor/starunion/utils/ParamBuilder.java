/*
 * Builds an encrypted JSON parameter string from the current account and request context. It does
 * this either synchronously or on BackgroundExecutor, with the result posted to the main thread.
 * Five builders share one assembly order: passid and cookieI when non-empty, taskid when
 * TaskRecordEncoder accepts it, a one-shot isReg flag, a timestamp in seconds, then the optional
 * action and client info. The builders differ in which fields they include and in whether
 * StringCrypto.encryptString or SecBrowser.encryptAES encrypts the JSON. Any exception during
 * assembly or encryption yields null instead of a partial string.
 */
package com.veltetor.starunion.utils;

import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.security.StringCrypto;
import com.veltetor.security.SecBrowser;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.statistics.ClientInfoProvider;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.starunion.reward.TaskRecordEncoder;
import com.veltetor.utils.SystemInfo;

import org.json.JSONObject;

/**
 * 通用参数构造工具类
 * 提供异步和同步的方法来构造加密参数
 */
public class ParamBuilder {

    /**
     * Receives the encrypted string on the main thread, or null when building failed.
     */
    public interface OnParamsReadyListener {
        void onParamsReady(String encryptedParams);
    }

    /**
     * @param taskId
     * @param action
     * @return
     */
    public static String buildEncryptedParams(int taskId, JSONObject action) {
        // Runs on the calling thread, includes client info, and encrypts with
        // StringCrypto.encryptString.
        String encryptedStr = null;
        try {
            JSONObject jsonObject = new JSONObject();

            String passid = AccountManager.getInstance().getPassid();
            if (!TextUtils.isEmpty(passid)) {
                jsonObject.put("passid", passid);
            }

            String cookieId = AccountManager.getInstance().getUserCookie();
            if (!TextUtils.isEmpty(cookieId)) {
                jsonObject.put("cookieI", cookieId);
            }

            // taskid is added only when TaskRecordEncoder.isScheduleStatusValid accepts the ID; a
            // rejected ID is simply left out.
            if (TaskRecordEncoder.isScheduleStatusValid(taskId)) {
                jsonObject.put("taskid", taskId);
            }
            // isReg is one-shot. With taskId -1 and the registering flag set, the first build adds
            // isReg 1 and clears the flag, so the next build with -1 carries no isReg. If a later
            // step throws, the flag stays cleared even though null is returned.
            if (taskId == -1 && AccountManager.getInstance().isRegistering()) {
                jsonObject.put("isReg", 1);
                AccountManager.getInstance().setRegistering(false);
            }
            // The timestamp is in whole seconds, truncated; for example, 12345678 ms becomes
            // 12345.
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            if (action != null) {
                jsonObject.put("action", action);
            }
            // client is left out when ClientInfoProvider returns null.
            JSONObject clientInfo = ClientInfoProvider.getClientInfo();
            if (clientInfo != null) {
                jsonObject.put("client", clientInfo);
            }

            encryptedStr = StringCrypto.encryptString(Browser.getApplication(), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedStr;
    }

    /**
     * 异步获取加密参数，不阻塞UI线程
     * @param taskId 任务ID
     * @param action 动作参数
     * @param listener 参数就绪回调
     */
    public static void buildEncryptedParams(final int taskId, final JSONObject action, final OnParamsReadyListener listener) {
        // Builds the same payload as the synchronous overload, but on BackgroundExecutor. The
        // listener is called on the main thread even when the result is null.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String encryptedStr = null;
                try {
                    JSONObject jsonObject = new JSONObject();

                    String passid = AccountManager.getInstance().getPassid();
                    if (!TextUtils.isEmpty(passid)) {
                        jsonObject.put("passid", passid);
                    }

                    String cookieId = AccountManager.getInstance().getUserCookie();
                    if (!TextUtils.isEmpty(cookieId)) {
                        jsonObject.put("cookieI", cookieId);
                    }

                    if (TaskRecordEncoder.isScheduleStatusValid(taskId)) {
                        jsonObject.put("taskid", taskId);
                    }
                    // The registering flag is read and cleared when this Runnable runs on the
                    // background thread, not when the method is called.
                    if (taskId == -1 && AccountManager.getInstance().isRegistering()) {
                        jsonObject.put("isReg", 1);
                        AccountManager.getInstance().setRegistering(false);
                    }
                    jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
                    if (action != null) {
                        jsonObject.put("action", action);
                    }
                    JSONObject clientInfo = ClientInfoProvider.getClientInfo();
                    if (clientInfo != null) {
                        jsonObject.put("client", clientInfo);
                    }

                    encryptedStr = StringCrypto.encryptString(Browser.getApplication(), jsonObject.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The result is copied to a final local so the main-thread Runnable can capture
                // it.
                final String finalResult = encryptedStr;
                Browser.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener only skips delivery; the parameters are still built, and
                        // the isReg flag is still consumed.
                        if (listener != null) {
                            listener.onParamsReady(finalResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * 构造加密后的参数字符串（包含任务ID和动作参数，不包含client字段）
     *
     * @param taskId 任务ID，传-1表示没有任务ID
     * @param action 动作参数JSON对象
     * @return 加密后的参数字符串
     */
    public static String buildAesParams(int taskId, JSONObject action) {
        // Encrypts with StringCrypto.encryptString and leaves out client, so its payload equals
        // buildEncryptedParams minus that one field.
        String encryptedStr = null;
        try {
            JSONObject jsonObject = new JSONObject();

            String passid = AccountManager.getInstance().getPassid();
            if (!TextUtils.isEmpty(passid)) {
                jsonObject.put("passid", passid);
            }

            String cookieId = AccountManager.getInstance().getUserCookie();
            if (!TextUtils.isEmpty(cookieId)) {
                jsonObject.put("cookieI", cookieId);
            }

            if (TaskRecordEncoder.isScheduleStatusValid(taskId)) {
                jsonObject.put("taskid", taskId);
            }
            if (taskId == -1 && AccountManager.getInstance().isRegistering()) {
                jsonObject.put("isReg", 1);
                AccountManager.getInstance().setRegistering(false);
            }
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            if (action != null) {
                jsonObject.put("action", action);
            }


            encryptedStr = StringCrypto.encryptString(Browser.getApplication(), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedStr;
    }

    /**
     * 异步构造加密后的参数字符串（包含任务ID和动作参数）
     * 不阻塞UI线程，通过回调返回结果
     *
     * @param taskId 任务ID，传-1表示没有任务ID
     * @param action 动作参数JSON对象
     * @param listener 参数就绪回调
     */
    public static void buildAesParams(final int taskId, final JSONObject action, final OnParamsReadyListener listener) {
        // Unlike the synchronous buildAesParams, this version adds client and encrypts with
        // SecBrowser.encryptAES. The result is delivered on the main thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String encryptedStr = null;
                try {
                    JSONObject jsonObject = new JSONObject();

                    String passid = AccountManager.getInstance().getPassid();
                    if (!TextUtils.isEmpty(passid)) {
                        jsonObject.put("passid", passid);
                    }

                    String cookieId = AccountManager.getInstance().getUserCookie();
                    if (!TextUtils.isEmpty(cookieId)) {
                        jsonObject.put("cookieI", cookieId);
                    }

                    if (TaskRecordEncoder.isScheduleStatusValid(taskId)) {
                        jsonObject.put("taskid", taskId);
                    }
                    if (taskId == -1 && AccountManager.getInstance().isRegistering()) {
                        jsonObject.put("isReg", 1);
                        AccountManager.getInstance().setRegistering(false);
                    }
                    jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
                    if (action != null) {
                        jsonObject.put("action", action);
                    }
                    JSONObject clientInfo = ClientInfoProvider.getClientInfo();
                    if (clientInfo != null) {
                        jsonObject.put("client", clientInfo);
                    }

                    encryptedStr = SecBrowser.encryptAES(Browser.getApplication(), jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final String finalResult = encryptedStr;
                Browser.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onParamsReady(finalResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * 构造AES加密后的参数字符串（包含任务ID，但不包含client字段）
     * 
     * 参数结构（按顺序）：
     * - passid: String, 可选, 用户passId
     * - cookieI: String, 可选, 用户cookieId
     * - taskid: int, 可选, 任务ID
     * - isReg: int, 可选
     * - timestamp: long, 必填, 时间戳（秒）
     * - action: JSONObject, 可选, 动作参数
     * 
     * @param taskId 任务ID，传-1表示没有任务ID
     * @param action 动作参数JSON对象
     * @return 加密后的参数字符串，失败返回null
     */
    public static String buildAesParamsNoClient(int taskId, JSONObject action) {
        // Uses the same fields as the synchronous buildAesParams, but encrypts with
        // SecBrowser.encryptAES. The same one-shot isReg rule applies.
        String encryptedStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            
            // passid: 可选
            String passid = AccountManager.getInstance().getPassid();
            if (!TextUtils.isEmpty(passid)) {
                jsonObject.put("passid", passid);
            }
            
            // cookieI: 可选
            String cookieId = AccountManager.getInstance().getUserCookie();
            if (!TextUtils.isEmpty(cookieId)) {
                jsonObject.put("cookieI", cookieId);
            }
            
            // taskid: 可选
            if (TaskRecordEncoder.isScheduleStatusValid(taskId)) {
                jsonObject.put("taskid", taskId);
            }
            if (taskId == -1 && AccountManager.getInstance().isRegistering()) {
                jsonObject.put("isReg", 1);
                AccountManager.getInstance().setRegistering(false);
            }
            // timestamp: 必填
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            // action: 可选
            if (action != null) {
                jsonObject.put("action", action);
            }
            
            // 不构造 client 字段，直接进行AES加密
            encryptedStr = SecBrowser.encryptAES(Browser.getApplication(), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return encryptedStr;
    }

    /**
     * 构造设备参数字符串
     *
     * @return 加密后的参数字符串
     */
    public static String buildDeviceParams() {
        // Carries only passid, commonImei and commonUid, each when non-empty, with no timestamp,
        // and encrypts with SecBrowser.encryptAES. If all three are missing, an empty JSON object
        // is still encrypted.
        String encryptedStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            String passid = AccountManager.getInstance().getPassid();
            if (!TextUtils.isEmpty(passid)) {
                jsonObject.put("passid", passid);
            }
            if(!TextUtils.isEmpty(SystemInfo.getImei()))
                jsonObject.put("commonImei",SystemInfo.getImei());
            if(!TextUtils.isEmpty(SystemInfo.getDeviceId()))
                jsonObject.put("commonUid",SystemInfo.getDeviceId());

            encryptedStr = SecBrowser.encryptAES(Browser.getApplication(), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedStr;
    }

    /**
     * 异步构造通用参数字符串（包含passid、cookieId、client等用户相关参数）
     * 不阻塞UI线程，通过回调返回结果
     * <br/>
     * 包含的参数：
     * - passid: String, 可选, 用户passId
     * - cookieI: String, 可选, 用户cookieId
     * - timestamp: long, 必填, 时间戳（秒）
     * - client: JSONObject, 可选, 客户端基础信息
     *
     * @param listener 参数就绪回调
     */
    public static void buildCommonParamsAsync(final OnParamsReadyListener listener) {
        // Includes only the account fields, timestamp and client; there is no taskid, isReg or
        // action, so it never touches the registering flag. The JSON is encrypted with
        // StringCrypto.encryptString, and the result is delivered on the main thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String encryptedStr = null;
                try {
                    JSONObject jsonObject = new JSONObject();

                    // passid: 可选
                    String passid = AccountManager.getInstance().getPassid();
                    if (!TextUtils.isEmpty(passid)) {
                        jsonObject.put("passid", passid);
                    }

                    // cookieI: 可选
                    String cookieId = AccountManager.getInstance().getUserCookie();
                    if (!TextUtils.isEmpty(cookieId)) {
                        jsonObject.put("cookieI", cookieId);
                    }

                    // timestamp: 必填
                    jsonObject.put("timestamp", System.currentTimeMillis() / 1000);

                    // client: 可选（客户端基础信息）
                    JSONObject clientInfo = ClientInfoProvider.getClientInfo();
                    if (clientInfo != null) {
                        jsonObject.put("client", clientInfo);
                    }

                    encryptedStr = StringCrypto.encryptString(Browser.getApplication(), jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final String finalResult = encryptedStr;
                Browser.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onParamsReady(finalResult);
                        }
                    }
                });
            }
        });
    }
}
