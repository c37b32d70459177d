/*
 * Holds the shared board of one hand: flop, turn and river cards, the show-hands, win and
 * showed-cards flags, and the score, pot and current bet. deserialize parses JSON into a temporary
 * BoardModel and copies every field onto this instance, so references already held to this board
 * stay valid. GameModel also resets these package-private fields directly.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BoardModel extends BaseModel {

    /**
     * Starts as an empty list so a newly built board can be cleared or read without a null check.
     * deserialize may still copy in a null, which flopCards() replaces with a fresh empty list.
     */
    @SerializedName("flop_cards")
    List<String> flopCardList = new ArrayList<String>();

    @SerializedName("turn_card")
    String turnCardValue;

    @SerializedName("river_card")
    String riverCardValue;

    @SerializedName("show_hands")
    boolean showHands;

    @SerializedName("win")
    boolean won;

    @SerializedName("showed_playing_cards")
    boolean showedPlayingCards;

    @SerializedName("score")
    int scoreValue;

    @SerializedName("pot_amount")
    int potAmountValue;

    @SerializedName("current_bet")
    int currentBet;


    /**
     * Package-private, so only classes in this package, such as GameModel, can create boards.
     */
    BoardModel(){}


    public List<String> flopCards() {
        if (flopCardList == null){
            flopCardList = new ArrayList<String>();
        }
        return flopCardList;
    }

    public String turnCard() { return turnCardValue; }

    public String riverCard() { return riverCardValue; }

    public int score() { return scoreValue; }

    public int potAmount() { return potAmountValue; }

    @Override
    protected void deserialize(Gson gson, String jsonString) {
        BoardModel bm = gson.fromJson(jsonString, BoardModel.class);
        this.flopCardList = bm.flopCardList;
        this.turnCardValue = bm.turnCardValue;
        this.riverCardValue = bm.riverCardValue;
        this.showHands = bm.showHands;
        this.won = bm.won;
        this.showedPlayingCards = bm.showedPlayingCards;
        this.scoreValue = bm.scoreValue;
        this.potAmountValue = bm.potAmountValue;
        this.currentBet = bm.currentBet;
    }

    @Override
    protected String serialize(Gson gson) {
        return gson.toJson(this, BoardModel.class);
    }

    @Override
    public void loadFromGson(){

    }

    public ContentValues toContentValues() {
        return null;
    }

    public BaseModel cursorToModel(Cursor cursor) {
        return null;
    }
}
