package com.transsion.tudcui.wrapper;

import com.afmobi.tudcsdk.login.TUDCSdkInnerManager;
import com.afmobi.tudcsdk.login.model.listener.TudcInnerListener;
import com.transsion.tudcui.bean.Account;
import com.transsion.tudcui.listeners.RetriveTokenListener;

/**
 * The SDK calls that finish a sign-in.
 */
public class SDKWraper {
    private SDKWraper() {
    }

    /**
     * Exchanges a login or registration ticket for the open id and token. On success the session
     * is saved to Account before the listener hears of it.
     */
    public static void ticketToToken(String ticket, final RetriveTokenListener listener) {
        TUDCSdkInnerManager.getManager().getTokenByTicket(ticket, new TudcInnerListener.GetTokenByTicketListener() {
            @Override
            public void onGetTokenSuccess(long openId, String token) {
                Account.getInstance().save(token, openId);
                listener.onSuccess(openId, token);
            }

            @Override
            public void onGetTokenError(int code, String message) {
                listener.onFail(code, message);
            }
        });
    }
}
