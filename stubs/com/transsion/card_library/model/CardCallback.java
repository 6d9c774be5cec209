// Stand-in for the membership card library: how it reports a card.
package com.transsion.card_library.model;

public interface CardCallback {
    void onCardInfo(CardInfo info);
}
