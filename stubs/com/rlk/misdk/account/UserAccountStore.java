// Stand-in for the phone account SDK's account store: the phone's own account, kept as JSON in
// SharedPreferences.
package com.rlk.misdk.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class UserAccountStore {

    private static final String KEY_USER_INFO = "user_info";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public UserAccountStore(Context context) {
        preferences = context.getSharedPreferences("phone_account", Context.MODE_PRIVATE);
    }

    /** The phone's account, or null when there is none. */
    public UserInfo getUserInfo() {
        String json = preferences.getString(KEY_USER_INFO, null);
        return json == null ? null : gson.fromJson(json, UserInfo.class);
    }

    /**
     * Stores the account (this is also how the phone's account is first put in). A uid of 0
     * keeps the stored account's uid, since profile updates do not carry one.
     */
    public void updateUserInfo(UserInfo userInfo) {
        UserInfo stored = getUserInfo();
        if (userInfo.getUid() == 0 && stored != null) {
            userInfo.setUid(stored.getUid());
        }
        preferences.edit().putString(KEY_USER_INFO, gson.toJson(userInfo)).apply();
    }
}
