/*
 * Holds one event of a recorded hand, filled by Gson from JSON through the @SerializedName keys.
 * type() turns the raw type string into an ActionType, and the other fields are read through plain
 * accessors. Keys missing from the JSON leave their fields at Java defaults: 0 for the int fields
 * and null for the rest.
 */
package net.evneza.instapoker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Action {
    /**
     * Raw event name from the JSON. Only type() reads it, and it must be non-null by then.
     */
    @SerializedName("type")
    String typeName;

    /**
     * This is a primitive int, so a missing "player" key reads as 0 and looks the same as seat 0.
     * The same holds for amountValue.
     */
    @SerializedName("player")
    int playerIndex;

    @SerializedName("players")
    Integer[] playerIds;

    @SerializedName("amount")
    int amountValue;

    @SerializedName("cards")
    String[] cardList;

    @SerializedName("card")
    String cardValue;

    @SerializedName("options")
    List<Option> optionList;

    /**
     * Boxed so that a missing key stays null. actionDelay() passes that null on unchanged.
     */
    @SerializedName("action-delay")
    Float delay;

    @SerializedName("play-selection")
    public Integer playSelection;

    @SerializedName("analysis")
    public String analysis;

    public enum ActionType {
        ACTION_FOLD,
        ACTION_CHECK,
        ACTION_CALL,
        ACTION_BET,
        ACTION_RAISE,
        ACTION_RAISE_TO,
        ACTION_FLOP,
        ACTION_TURN,
        ACTION_RIVER,
        ACTION_COLLECT,
        ACTION_CHOICE,
        ACTION_SHOW_HAND,
        ACTION_SHOW_HANDS,
        ACTION_WIN,
        ACTION_ALL_IN,
        ACTION_HIDDEN,
        ACTION_SMALL_BLIND,
        ACTION_BIG_BLIND
    }

    /**
     * Compares typeName with fifteen exact, case-sensitive names in order and returns the first
     * match, since compareTo(...)==0 holds only for equal strings. Any other value, for example
     * "Fold", falls through to ACTION_HIDDEN. A null typeName throws NullPointerException on the
     * first comparison.
     */
    public ActionType type(){
        return typeName.compareTo("fold")==0 ? ActionType.ACTION_FOLD :
                typeName.compareTo("check")==0 ? ActionType.ACTION_CHECK :
                        typeName.compareTo("call")==0 ? ActionType.ACTION_CALL :
                                typeName.compareTo("bet")==0 ? ActionType.ACTION_BET :
                                        typeName.compareTo("raise")==0 ? ActionType.ACTION_RAISE:
                                                typeName.compareTo("raise-to")==0 ? ActionType.ACTION_RAISE_TO :
                                                        typeName.compareTo("flop")==0 ? ActionType.ACTION_FLOP :
                                                                typeName.compareTo("turn")==0 ? ActionType.ACTION_TURN :
                                                                        typeName.compareTo("river")==0 ? ActionType.ACTION_RIVER :
                                                                                typeName.compareTo("collect")==0 ? ActionType.ACTION_COLLECT :
                                                                                        typeName.compareTo("choice")==0 ? ActionType.ACTION_CHOICE :
                                                                                                typeName.compareTo("show-hand")==0 ? ActionType.ACTION_SHOW_HAND :
                                                                                                        typeName.compareTo("show-hands")==0 ? ActionType.ACTION_SHOW_HANDS :
                                                                                                                typeName.compareTo("win")==0 ? ActionType.ACTION_WIN :
                                                                                                                        typeName.compareTo("all-in")==0 ? ActionType.ACTION_ALL_IN :
                                                                                                                                ActionType.ACTION_HIDDEN;
    }

    public int player() { return playerIndex; }
    public Integer[] players() { return playerIds; }
    public int amount() { return amountValue; }
    public String[] cards() { return cardList; }
    public String card() { return cardValue; }
    public List<Option> options() { return optionList; }
    public String getNext() { return ""; }

    public Float actionDelay() { return delay; }
}
