// Stand-in for the membership card library of the phone maker's membership service. init opens
// the card of an account; the open id of the account last given to it is kept in this app's
// preferences instead of on the service.
package com.transsion.card_library.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.card_library.model.CardCallback;
import com.transsion.card_library.model.CardInfo;

public class CardInterface {

    private static final String OWNER = "owner";

    private final SharedPreferences prefs;

    public CardInterface(Context context) {
        prefs = context.getSharedPreferences("card_library", Context.MODE_PRIVATE);
    }

    /** Reports the card of the account last given to init; inactive when there is none. */
    public void updateinformation(CardCallback callback) {
        callback.onCardInfo(new CardInfo(prefs.contains(OWNER)));
    }

    /** Opens the account's card and reports it active. */
    public void init(long openId, String token, CardCallback callback) {
        prefs.edit().putLong(OWNER, openId).apply();
        callback.onCardInfo(new CardInfo(true));
    }
}
