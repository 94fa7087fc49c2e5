/*
 * Stores the signed-in account, its cookie, its phone and a separate novels account in the app's
 * shared preferences, and reads them back through one process-wide instance. Login state is
 * derived rather than stored: isLogined requires uid, passid and cookie to be non-empty and not
 * the text "null", and wipes every account key when any check fails. saveAccount and
 * saveUserCookie write the pieces, clearAccount and logout remove them, and getAccountModel,
 * getLoginState and getDomainInfo build views on top of isLogined. Only syncFlag and registering
 * live in memory, so reset loses them.
 */
package com.veltetor.account.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.account.util.PhoneValidator;
import com.veltetor.account.model.AccountModel;
import com.veltetor.account.model.NovelAccountJsModel;
import com.veltetor.account.model.NovelAccountUserModel;
import com.veltetor.account.model.NovelsAccountModel;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.stats.IntentReporter;
import com.veltetor.starunion.taskcenter.TaskCenterLoader;

public class AccountManager {

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile AccountManager instance;
    /**
     * Held only in memory; clearAccount sets it back to false.
     */
    private boolean syncFlag;
    private boolean registering;

    public boolean getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(boolean syncFlag) {
        this.syncFlag = syncFlag;
    }

    /**
     * Set while a login that registered the account waits for its first task request.
     */
    public boolean isRegistering() {
        return registering;
    }

    public void setRegistering(boolean registering) {
        this.registering = registering;
    }

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            // The unlocked check skips the monitor once the instance exists, and the locked check
            // stops two threads that both saw null from each building one.
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * The phone goes through setPhone first, so an invalid number never replaces a valid stored
     * one; the other four fields are always overwritten.
     */
    public void saveAccount(String uid, String passid, String userName, String nickName, String phone) {
        setPhone(phone);
        persistAccount(uid, passid, userName, nickName);
    }

    private static void persistAccount(String uid, String passid, String userName, String nickName) {
        SharedPreferences sp = PreferenceUtils.getPreferences(Browser.getApplication());
        SharedPreferences.Editor edit = sp.edit();

        // All six keys are removed first, so access and sec, which are not rewritten here, are
        // dropped along with the old account values.
        edit.remove("passid");
        edit.remove("access");
        edit.remove("uid");
        edit.remove("sec");
        edit.remove("user");
        edit.remove("nickname");

        edit.putString("passid", passid);
        edit.putString("uid", uid);
        edit.putString("user", userName);
        edit.putString("nickname", nickName);
        // commit writes synchronously, so the new uid and passid are already stored before the
        // report and the task-list load below start.
        edit.commit();

        IntentReporter.reportPassId(passid);
        TaskCenterLoader.loadTasks(new TaskCenterLoader.TaskListCallback());
    }

    public static String getPref(String name) {
        return PreferenceUtils.getString(Browser.getApplication(), name, null);
    }

    public static void removePref(String name) {
        PreferenceUtils.remove(Browser.getApplication(), name);
    }

    /**
     * The time saved beside the cookie is what AutoLoginManager.checkAndLogin compares against its
     * seven-day limit.
     */
    public static void saveUserCookie(String cookie) {
        SharedPreferences sp = PreferenceUtils.getPreferences(Browser.getApplication());
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("user_cookie", cookie);
        edit.putLong("time", System.currentTimeMillis());
        edit.commit();
    }

    /**
     * A null model writes nothing; when user is null only token, expire and ok are written, and
     * the older user keys keep their previous values.
     */
    public void saveNovelsAccount(NovelsAccountModel novelsAccount) {
        if (novelsAccount == null) {
            return;
        }

        SharedPreferences sp = PreferenceUtils.getPreferences(Browser.getApplication());
        SharedPreferences.Editor edit = sp.edit();
        // Each put is committed on its own; null strings are stored as empty strings, so the
        // getters later return "" rather than their null default.
        edit.putString("novels_token", orEmpty(novelsAccount.token)).commit();
        edit.putString("novels_expire", orEmpty(novelsAccount.expire)).commit();
        edit.putBoolean("novels_ok", novelsAccount.ok).commit();
        NovelAccountUserModel novelAccountUserModel = novelsAccount.user;
        if (novelAccountUserModel != null) {
            edit.putString("novels_id", orEmpty(novelAccountUserModel.getId())).commit();
            edit.putString("novels_nick_name", orEmpty(novelAccountUserModel.getNickname())).commit();
            // novels_avatar gets a fixed static host prefix, while novels_user_avatar below keeps
            // the raw path; a null avatar makes both empty.
            edit.putString("novels_avatar", novelAccountUserModel.getAvatar() == null ? "" : "http://statics.zhuishushenqi.com" + novelAccountUserModel.getAvatar()).commit();
            edit.putString("novels_user_avatar", orEmpty(novelAccountUserModel.getAvatar())).commit();
            edit.putString("novels_gender", orEmpty(novelAccountUserModel.getGender())).commit();
            edit.putBoolean("novels_user_exp", novelAccountUserModel.getExp()).commit();
            edit.putBoolean("novels_user_lv", novelAccountUserModel.getLv()).commit();
            edit.putString("novels_user_type", orEmpty(novelAccountUserModel.getType())).commit();
        }
    }

    private static String orEmpty(String str) {
        return defaultIfNull(str, "");
    }

    private static String defaultIfNull(String object, String defaultString) {
        return object == null ? defaultString : object;
    }

    public static String[] getDomainInfo(){
        // Returns two entries: the uid and a fixed host when logged in, otherwise "portal" twice.
        // Because isLogined runs first, calling this with a partial login clears the stored
        // account.
        if (getInstance().isLogined()){
            return new String[]{getInstance().getUid(), "portal.example"};
        } else {
            return new String[] {"portal", "portal"};
        }
    }

    /**
     * 获得用户ID
     */
    public static String getDomainName(){
        // Index 0 of getDomainInfo: the uid when logged in, otherwise "portal".
        return getDomainInfo()[0];
    }

    /**
     * 获得用户Host
     */
    public static String getDomainHost(){
        return getDomainInfo()[1];
    }

    /**
     * The next getInstance builds a fresh object with syncFlag and registering false; stored
     * preferences are untouched.
     */
    public static void reset() {
        instance = null;
    }

    public String getUid() {
        return PreferenceUtils.getString(Browser.getApplication(), "uid", null);
    }

    public String getNickname() {
        return PreferenceUtils.getString(Browser.getApplication(), "nickname", null);
    }

    public String getUsername() {
        return PreferenceUtils.getString(Browser.getApplication(), "user", null);
    }

    public String getPassid() {
        // Defaults to an empty string, unlike uid and nickname, which default to null.
        return PreferenceUtils.getString(Browser.getApplication(), "passid", "");
    }

    public String getAvatar() {
        return PreferenceUtils.getString(Browser.getApplication(), "Avator", "");
    }


    public String getUserCookie() {
        return PreferenceUtils.getString(Browser.getApplication(), "user_cookie", null);
    }

    public String getCookieHeader() {
        if (isLogined()) {
            return "I=" + getUserCookie();
        }
        return "";
    }

    public long getCookieTime() {
        // Returns 0 when no cookie was ever saved, which makes checkAndLogin treat the cookie as
        // expired.
        return PreferenceUtils.getLong(Browser.getApplication(), "time", 0L);
    }


    public String getNovelsId() {
        return PreferenceUtils.getString(Browser.getApplication(), "novels_id", null);
    }

    public String getNovelsNickName() {
        return PreferenceUtils.getString(Browser.getApplication(), "novels_nick_name", null);
    }

    public String getNovelsUserAvatar() {
        return PreferenceUtils.getString(Browser.getApplication(), "novels_user_avatar", null);
    }

    public String getNovelsGender() {
        return PreferenceUtils.getString(Browser.getApplication(), "novels_gender", null);
    }

    public boolean isNovelsUserExp() {
        return PreferenceUtils.getBoolean(Browser.getApplication(), "novels_user_exp", false);
    }

    public boolean isNovelsUserLv() {
        return PreferenceUtils.getBoolean(Browser.getApplication(), "novels_user_lv", false);
    }

    public String  getNovelsUserType() {
        return PreferenceUtils.getString(Browser.getApplication(), "novels_user_type", null);
    }

    public boolean isNovelsOk() {
        return PreferenceUtils.getBoolean(Browser.getApplication(), "novels_ok", false);
    }

    public AccountModel getAccountModel() {
        AccountModel model = new AccountModel();
        model.isLogined = isLogined();
        // Account fields are filled only when logged in; otherwise the model carries just
        // isLogined false.
        if (model.isLogined) {
            model.uid = getUid();
            model.nickname = getNickname();
            model.username = getUsername();
            model.passid = getPassid();
            model.userpic = getAvatar();
        }
        return model;
    }

    public void clearAccount() {
        // Removes the main account keys, the phone and every novels key, but leaves the cookie
        // time and login_from in place.
        removePref("passid");
        removePref("access");
        removePref("uid");
        removePref("sec");
        removePref("user");
        removePref("nickname");
        removePref("user_cookie");
        removePref("phone");

        removePref("novels_id");
        removePref("novels_nick_name");
        removePref("novels_avatar");
        removePref("novels_gender");
        removePref("novels_user_avatar");
        removePref("novels_user_exp");
        removePref("novels_user_lv");
        removePref("novels_user_type");
        removePref("novels_expire");
        removePref("novels_ok");
        removePref("novels_token");

        setSyncFlag(false);
    }

    public boolean isLogined() {
        String uid = getUid();
        String passid = getPassid();
        String cookie = getUserCookie();

        // The literal text "null" counts as missing: uid "null" with a valid passid and cookie
        // gives false.
        boolean ok = !TextUtils.isEmpty(uid) && !TextUtils.equals(uid, "null")
                && !TextUtils.isEmpty(passid) && !TextUtils.equals(passid, "null")
                && !TextUtils.isEmpty(cookie) && !TextUtils.equals(cookie, "null");

        if (!ok) {
            // Any failed check wipes all account data through logout, so this getter has a side
            // effect and a partial login never survives a call.
            logout();
        }
        return ok;
    }


    public boolean hasValidPhone() {
        if (isLogined()) {
            String phone = getPhone();
            if (PhoneValidator.isValidPhone(phone)) {
                return true;
            } else {
                // A logged-in account whose stored number fails validation loses that number here,
                // so the next call finds no phone at all.
                removePref("phone");
            }
        }
        return false;
    }

    public void logout() {
        clearAccount();
    }


    public NovelAccountJsModel getNovelsAccountJsModel() {
        NovelAccountJsModel novelAccountJsModel = new NovelAccountJsModel();
        NovelAccountUserModel novelAccountUserModel = new NovelAccountUserModel();
        novelAccountUserModel.setId(getNovelsId());
        novelAccountUserModel.setNickname(getNovelsNickName());
        novelAccountUserModel.setAvatar(getNovelsUserAvatar());
        novelAccountUserModel.setExp(isNovelsUserExp());
        novelAccountUserModel.setLv(isNovelsUserLv());
        novelAccountUserModel.setGender(getNovelsGender());
        novelAccountUserModel.setType(getNovelsUserType());
        novelAccountJsModel.setUser(novelAccountUserModel);
        novelAccountJsModel.setOk(isNovelsOk());
        novelAccountJsModel.setToken(getNovelsToken());
        // These five flags are fixed: bindMobile always true, isNew, isWeixinNew, register and
        // show always false, whatever was saved.
        novelAccountJsModel.setBindMobile(true);
        novelAccountJsModel.setIsNew(false);
        novelAccountJsModel.setIsWeixinNew(false);
        novelAccountJsModel.setRegister(false);
        novelAccountJsModel.setShow(false);
        return novelAccountJsModel;
    }

    public String getNovelsToken() {
        return PreferenceUtils.getString(Browser.getApplication(), "novels_token", null);
    }

    public boolean hasNovelsToken() {
        // True only for a non-empty token; a missing key and a stored empty string both give
        // false.
        return !TextUtils.isEmpty(getNovelsToken());
    }

    public String getPhone() {
        return PreferenceUtils.getString(Browser.getApplication(), "phone", null);
    }

    public void setPhone(String phone) {
        // An invalid number is never stored: with a phone already on file it is kept and the event
        // reported, with none on file nothing happens.
        if (PhoneValidator.isValidPhone(phone)) {
            PreferenceUtils.putString(Browser.getApplication(), "phone", phone);
        } else if (!TextUtils.isEmpty(getPhone())) {
            // 保留上次的手机号，不再覆盖，同时上传该异常
            StatsReporter.report(
                    new String[]{"dev_phone_number_correct"});
        }
    }

    /**
     * @return 0：已登录有手机号，1：已登录无手机号，2：未登录
     */
    public int getLoginState() {
        if (isLogined()) {
            // hasValidPhone calls isLogined again, and when it returns false it has already
            // removed the invalid phone.
            if (hasValidPhone()) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    public void setLoginFrom(int loginFrom) {
        // Kept apart from the account keys, so clearAccount leaves it; only clearLoginFrom removes
        // it.
        PreferenceUtils.putInt(Browser.getApplication(),  "login_from", loginFrom);
    }

    public int getLoginFrom() {
        return PreferenceUtils.getInt(Browser.getApplication(), "login_from", 0);
    }

    public void clearLoginFrom() {
        PreferenceUtils.remove(Browser.getApplication(), "login_from");
    }
}
