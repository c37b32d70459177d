/*
 * Tracks one hand in play: the ActionSet and HandInfo it replays, the player and board state, the
 * current seat and action index, and the round and hand flags. initialize pulls the action set and
 * hand info from a PackHand and takes HandInfo's player list. nextPlayer and isRoundOver then read
 * that list and HandInfo's seat count.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GameModel extends BaseModel {
    @Expose
    @SerializedName("action-set")
    public ActionSet actionSet;

    @Expose
    @SerializedName("hand-info")
    public HandInfo handInfo;

    /**
     * After initialize this is the same list object as handInfo.getPlayerModels(), so a change
     * made through either is seen by both.
     */
    List<PlayerModel> playerModels;
    BoardModel boardModel;
    int currentPlayerIndex;

    int roundEndPlayer;
    boolean showdownDone;
    boolean roundOver;
    boolean handOver;

    int currentActionIndex;


    public List<PlayerModel> players(){
        return playerModels;
    }

    public BoardModel board(){
        return boardModel;
    }

    public int actionIndex() { return currentActionIndex; }

    public void initialize(PackHand packHand){
        actionSet = packHand.getActionSet();
        handInfo  = packHand.getHandInfo();
        playerModels = handInfo.getPlayerModels();
    }

    /**
     * Steps forward from currentPlayerIndex modulo handInfo.playerCount, skipping PLAYER_FOLD
     * seats. With 3 seats, current seat 2 and seat 0 folded, seat 0 is skipped and 1 is returned.
     * playerCount must be non-zero, and at least one seat must be unfolded for the loop to stop.
     */
    public int nextPlayer() {
        int n = currentPlayerIndex;
        do {
            n++;
            n = n % handInfo.playerCount;
        } while (playerModels.get(n).state == PlayerModel.PlayerState.PLAYER_FOLD);
        return n;
    }

    /**
     * True once roundOver is set, or when the next unfolded seat equals roundEndPlayer.
     */
    public boolean isRoundOver() {
        return roundOver || nextPlayer() == roundEndPlayer;
    }

    @Override
    protected void deserialize(Gson gson, String jsonString) {
        // Takes only handInfo and actionSet from the parsed copy. Players and board already held
        // are reset in place, so their card lists must be non-null, and they are created empty
        // only when missing.
        GameModel gm = gson.fromJson(jsonString, GameModel.class);
        handInfo = gm.handInfo;
        actionSet = gm.actionSet;
        if (playerModels != null) {
            for (PlayerModel pm : playerModels) {
                pm.dealerPosition = 0;
                pm.cards.clear();
                pm.state = PlayerModel.PlayerState.PLAYER_INIT;
                pm.betAmount = 0;
                pm.stack = 0;
            }
        } else {
            playerModels = new ArrayList<PlayerModel>();
        }

        if (boardModel != null) {
            boardModel.scoreValue = 0;
            boardModel.potAmountValue  = 0;
            boardModel.currentBet  = 0;
            boardModel.showHands  = false;
            boardModel.won  = false;
            boardModel.showedPlayingCards = false;
            boardModel.flopCardList.clear();
            boardModel.turnCardValue = null;
            boardModel.riverCardValue = null;
        } else {
            boardModel = new BoardModel();
        }

        currentActionIndex = 0;
        showdownDone = false;
        handOver = false;
        roundOver = false;
    }

    @Override
    protected String serialize(Gson gson){
        return gson.toJson(this, GameModel.class);
    }

    public ContentValues toContentValues() {
        return null;
    }

    public BaseModel cursorToModel(Cursor cursor) {
        return null;
    }
}
