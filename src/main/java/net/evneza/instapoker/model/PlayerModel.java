/*
 * Holds what is shown for one player at a table: name, seat and dealer positions, card names,
 * current bet, chip stack and last action as a PlayerState. Numeric fields start at -1 to mean not
 * yet set, and state stays null until setState is called.
 */
package net.evneza.instapoker.model;

import java.util.ArrayList;
import java.util.List;

public class PlayerModel {
    String playerName = "null";
    int position = -1;
    int dealerPosition = -1;
    List<String> cards = null;
    int betAmount = -1;
    public enum PlayerState {
        PLAYER_INIT,
        PLAYER_THINKING,
        PLAYER_RAISE,
        PLAYER_BET,
        PLAYER_ALL_IN,
        PLAYER_CHECK,
        PLAYER_CALL,
        PLAYER_FOLD,
        PLAYER_WIN,
        PLAYER_NEXT,
    }
    public PlayerState state;
    int stack = -1;

    /**
     * Package-private, so only code in this package creates players; each starts with an empty
     * card list.
     */
    PlayerModel() {
        cards = new ArrayList<String>();
    }

    public String getName() {
        return playerName;
    }

    public void setName(String playerName) {
        this.playerName = playerName;
    }

    public PlayerState getState() {
        return state;
    }

    public void setState(PlayerState state) {
        this.state = state;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDealerPosition() {
        return dealerPosition;
    }

    public void setDealerPosition(int dealerPosition) {
        this.dealerPosition = dealerPosition;
    }

    public List<String> getCards() {
        return cards;
    }

    public void setCards(List<String> cards) {
        this.cards = cards;
    }

    public int getBetAmount() {
        return betAmount;
    }

    public void setBetAmount(int betAmount) {
        this.betAmount = betAmount;
    }

    public int getStack() {
        return stack;
    }

    public void setStack(int stack) {
        this.stack = stack;
    }

    /**
     * Reports face-up cards: true when the first card name is anything other than "card_back", and
     * false for an empty list. A null list, which setCards allows, throws NullPointerException.
     */
    public boolean showHands() {
        if ((cards.size()>0 && (cards.get(0).compareTo("card_back") != 0))) {
            return true;
        } else {
            return false;
        }
    }
}
