// Stand-in for the membership card library: a membership card's state.
package com.transsion.card_library.model;

public class CardInfo {

    private final boolean active;

    public CardInfo(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
