/*
 * A process-wide singleton holds the signed-in account: token, open id and account type. Each is
 * cached in a field and persisted in a Tray AppPreferences store. Getters reload from the store
 * whenever the field holds its empty value (empty token, zero open id, type -1), so a new process
 * recovers a saved session. An account of type 4 counts as logged in without a token or open id.
 * The profile lives only as JSON in the store, written by saveProfile and parsed by getProfile,
 * and clear wipes all four keys.
 */
package com.transsion.tudcui.bean;

import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.json.Tson;

import net.grandcentrix.tray.AppPreferences;

public class Account {

    private static final String TAG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    private static final String TAG_OPENID = "OPENID";
    private static final String TAG_PROFILE = "PROFILE";
    private static final String TAG_TOKEN = "TOKEN";

    private static volatile Account instance;
    private        String   token  = "";
    private        long     openId = 0;
    private        int      accountType = -1;

    private AppPreferences appPreferences;

    private Account() {
    }

    /**
     * Synchronized on the class, so concurrent first calls still create exactly one instance.
     */
    public static synchronized Account getInstance() {

        if (instance == null) {
            instance = new Account();
        }
        return instance;
    }

    private String getProfileJson() {

        return getDefaultSharePreferences().getString(TAG_PROFILE, "");
    }

    /**
     * Created on first use from CoreUtil's context, so CoreUtil must already hold a context when
     * any store-backed method first runs.
     */
    private AppPreferences getDefaultSharePreferences() {
        if (appPreferences == null) {
            appPreferences = new AppPreferences(CoreUtil.getContext());
        }
        return appPreferences;
    }

    /**
     * Writes cache and store together but leaves the account type and saved profile untouched.
     */
    public void save(String token, long openId) {

        this.token = token;
        this.openId = openId;
        getDefaultSharePreferences().put(TAG_TOKEN, token);
        getDefaultSharePreferences().put(TAG_OPENID, openId);
    }

    /**
     * A non-OS account needs both parts: token "abc" with open id 0 gives false, as does an empty
     * token with open id 42.
     */
    public boolean isLogin() {
        if(isOSAccount()){
            return true;
        }else {
            return getToken().length() > 0 && getOpenId() > 0;
        }
    }

    public boolean isLoginSaved() {
        // account type 4 is the OS account
        if(getDefaultSharePreferences().getInt(TAG_ACCOUNT_TYPE, -1) == 4){
            return true;
        }else {
            token = getDefaultSharePreferences().getString(TAG_TOKEN, "");
            openId = getDefaultSharePreferences().getLong(TAG_OPENID, 0);
            return token.length() > 0 && openId > 0;
        }
    }

    public void setAccountType(int accountType){
        this.accountType = accountType;
        getDefaultSharePreferences().put(TAG_ACCOUNT_TYPE, accountType);
    }

    public int getAccountType() {
        // -1 means not loaded, so while the store also lacks the key the store is read again on
        // every call.
        if(accountType == -1){
            accountType = getDefaultSharePreferences().getInt(TAG_ACCOUNT_TYPE, -1);
        }
        return accountType;
    }

    public boolean isOSAccount(){
        return getAccountType() == 4;
    }

    /**
     * Returns an empty Profile when nothing is stored. If parsing throws, the error is logged and
     * the empty Profile is returned instead.
     */
    public Profile getProfile() {

        Profile profile = new Profile();
        try {
            String json = getProfileJson();
            if (TextUtils.isEmpty(json)) {
                return profile;
            } else {
                profile = Tson.fromJson(json, Profile.class);
            }
        } catch (Exception e) {
            LogUtils.d("TUDCInternal getProfile 获取用户信息失败，error：" + e.getMessage());
        }
        return profile;
    }

    public void logout() {

        LogUtils.i("TUDCInternal logout");

        isOSAccount();
        clear();
    }

    /**
     * Resets the fields to the values that make the getters fall back to the store, then removes
     * the keys so those fallbacks yield the defaults.
     */
    public void clear() {
        token = "";
        openId = 0;
        accountType = -1;

        AppPreferences sp = getDefaultSharePreferences();
        sp.remove(TAG_TOKEN);
        sp.remove(TAG_OPENID);
        sp.remove(TAG_PROFILE);
        sp.remove(TAG_ACCOUNT_TYPE);
    }

    public String getToken() {
        // Both null and empty trigger a reload from the store.
        if (token == null || token.isEmpty()) {
            token = getDefaultSharePreferences().getString(TAG_TOKEN, "");
        }
        return token;
    }

    public long getOpenId() {
        if (openId == 0) {
            openId = getDefaultSharePreferences().getLong(TAG_OPENID, 0);
        }
        return openId;
    }

    public void saveProfile(Profile profile) {
        // A null profile is ignored and leaves any stored profile in place.
        if (profile == null) return;
        String json = Tson.toJson(profile);
        getDefaultSharePreferences().put(TAG_PROFILE, json);
    }
}
