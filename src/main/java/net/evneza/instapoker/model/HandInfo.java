/*
 * Holds a hand's setup read from JSON: stakes, dealer seat, player count, per-seat names,
 * comments, stacks and hole cards, plus summary, prelude and tournament text. deserialize parses
 * into a temporary HandInfo and copies the parsed fields onto this instance. Accessors fill gaps
 * when read: a zero big blind or player count, missing names, comments or stacks, or missing text
 * are replaced by defaults. These defaults are stored in the fields, so later reads return the
 * same values.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All the Basic Information about a particular Hand
 */
public class HandInfo extends BaseModel {

    @Expose
    @SerializedName("ante")
    int anteAmount;

    @Expose
    @SerializedName("blind")
    int blindAmount;

    @Expose
    @SerializedName("bigBlind")
    int bigBlindAmount;

    @Expose
    @SerializedName("max-score")
    int maxScoreValue;

    @Expose
    @SerializedName("position-dealer")
    int dealerPosition;

    @Expose
    @SerializedName("number_of_players")
    int playerCount;

    @SerializedName("players")
    List<String> playerNames;

    @Expose
    @SerializedName("profile-comments")
    List<String> profileComments;

    @Expose
    @SerializedName("stacks")
    List<Integer> stackList;

    @Expose
    @SerializedName("cards")
    String[] defaultCards;

    @Expose
    @SerializedName("player-cards")
    List<String[]> playerCardLists;

    @Expose
    @SerializedName("level")
    int level;

    @Expose
    @SerializedName("summary")
    String summaryText;

    @Expose
    @SerializedName("prelude")
    String preludeText;

    @Expose
    @SerializedName("tournament")
    String tournamentName;

    /**
     * Not filled by deserialize. GameModel.initialize takes this list by reference, so replacing
     * it through setPlayerModels afterwards does not reach a GameModel that already holds the old
     * list.
     */
    List<PlayerModel> playerModelList = new ArrayList<PlayerModel>();

    public List<PlayerModel> getPlayerModels(){
        return playerModelList;
    }

    public void setPlayerModels(List<PlayerModel> pmList){
        playerModelList = pmList;
    }

    /**
     * Builds a new PlayerModel for each seat from 0 to numberOfPlayers()-1, at PLAYER_INIT and
     * with the hand's dealer position. Because a zero count becomes 9, playerNames,
     * playerCardLists and stackList must have at least that many entries, or get() throws
     * IndexOutOfBoundsException. Arrays.asList gives each player a fixed-size list view of its
     * card array.
     */
    public List<PlayerModel> getAsPlayerModels(){
        List<PlayerModel> pmList = new ArrayList<PlayerModel>();
        for (int i=0; i<numberOfPlayers(); i++){
            PlayerModel pm = new PlayerModel();
            pm.setName(playerNames.get(i));
            pm.setCards(Arrays.asList(playerCardLists.get(i)));
            pm.setDealerPosition(positionDealer());
            pm.setPosition(i);
            pm.setStack(stackList.get(i));
            pm.setState(PlayerModel.PlayerState.PLAYER_INIT);
            pmList.add(pm);
        }
        return pmList;
    }


    public HandInfo(){}

    public String tournament(){
        return tournamentName;
    }

    public int ante(){
        return anteAmount;
    }

    public int blind(){
        return blindAmount;
    }

    /**
     * A zero big blind is taken as twice the blind and stored. For example, blind 50 with no
     * "bigBlind" key gives 100.
     */
    public int bigBlind(){
        if (bigBlindAmount == 0){
            bigBlindAmount = blindAmount*2;
        }
        return bigBlindAmount;
    }

    public int maxScore() { return maxScoreValue; }

    public int positionDealer() { return dealerPosition; }

    /**
     * A missing or zero "number_of_players" becomes 9, and that value is stored.
     */
    public int numberOfPlayers() {
        if (playerCount == 0){
            playerCount = 9;
        }
        return playerCount;
    }

    /**
     * When the JSON had no names, stores nine "unknown" entries. Seats 0 to 8 then work, and any
     * higher index throws IndexOutOfBoundsException. profileCommentForPlayer and stackForPlayer
     * fill empty strings and zeros the same way.
     */
    public String profileForPlayer(int p){
        if (playerNames == null){
            playerNames = new ArrayList<String>();
            for (int i=0; i<9; i++){
                playerNames.add("unknown");
            }
        }
        return playerNames.get(p);
    }

    public PlayerProfile profileWithName(String profileName){
        return PlayerProfiles.playerProfiles.profileWithName(profileName);
    }

    public String profileCommentForPlayer(int p){
        if (profileComments == null){
            profileComments = new ArrayList<String>();
            for (int i=0; i<9; i++){
                profileComments.add("");
            }
        }
        return profileComments.get(p);
    }

    public Integer stackForPlayer(int p){
        if (stackList == null){
            stackList = new ArrayList<Integer>();
            for (int i=0; i<9; i++){
                stackList.add(0);
            }
        }
        return stackList.get(p);
    }

    /**
     * Chooses the first seat's cards from "player-cards" if that list exists, otherwise the
     * "cards" array, otherwise a fixed two-card pair. The fallback is not stored in the object.
     */
    public String[] cards() {
        return playerCardLists != null ? playerCardLists.get(0) :
                defaultCards != null   ? defaultCards :
                        new String[]{"ac","ah"};
    }

    /**
     * Has no fallback, so "player-cards" must have been present and must have an entry for p.
     */
    public String[] cardsForPlayer(int p) {
        return playerCardLists.get(p);
    }

    public String summary(){
        if (summaryText == null){
            summaryText = "";
        }
        return summaryText;
    }

    public String prelude(){
        if (preludeText == null){
            preludeText = "";
        }
        return preludeText;
    }

    /**
     * Copies the parsed fields except playerModelList, which keeps its current list.
     */
    @Override
    protected void deserialize(Gson gson, String jsonString) {
        HandInfo hi = gson.fromJson(jsonString, HandInfo.class);
        tournamentName = hi.tournamentName;
        anteAmount = hi.anteAmount;
        blindAmount = hi.blindAmount;
        bigBlindAmount = hi.bigBlindAmount;
        maxScoreValue = hi.maxScoreValue;
        dealerPosition = hi.dealerPosition;
        playerCount = hi.playerCount;
        playerNames = hi.playerNames;
        profileComments = hi.profileComments;
        stackList = hi.stackList;
        defaultCards = hi.defaultCards;
        playerCardLists = hi.playerCardLists;
        level = hi.level;
        summaryText = hi.summaryText;
        preludeText = hi.preludeText;
    }

    @Override
    protected String serialize(Gson gson) {
        return gson.toJson(this, HandInfo.class);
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
