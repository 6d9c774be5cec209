// Stand-in for the phone account's sign-in client: signs in with the phone's own account (from
// the phone account store) and grants it a session token; fails when the phone has no account.
// Answers are synchronous, on the caller's thread.
package hiaccount.client.login;

import android.app.Activity;
import android.content.Intent;

import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.rlk.misdk.account.UserAccountStore;
import com.rlk.misdk.account.UserInfo;

import java.util.UUID;

public class HiAccountManager {

    private static final int NO_ACCOUNT = -1;

    private static final HiAccountManager INSTANCE = new HiAccountManager();

    private HiAccountManager() {
    }

    public static HiAccountManager getInstance() {
        return INSTANCE;
    }

    /** Answers with the account's uid (as a string) and a new token. */
    public void login(Activity activity, TudcInnerListener.HiAccountLoginListener listener) {
        UserInfo userInfo = new UserAccountStore(activity).getUserInfo();
        if (userInfo == null) {
            listener.hiAccountLoginFail(NO_ACCOUNT, "no account on this phone");
        } else {
            listener.hiAccountLoginSuccess(String.valueOf(userInfo.getUid()), UUID.randomUUID().toString());
        }
    }

    /** The sign-in launches no screen, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** login answers before it returns, so nothing is held to release. */
    public void release() {
    }
}
