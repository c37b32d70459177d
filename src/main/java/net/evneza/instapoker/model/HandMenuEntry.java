/*
 * Represents one hand as listed in a pack's menu: its pack and hand ids, name, image, state,
 * scores and the player's two cards. Rows come in through fromCursor and go back out through
 * toContentValues. Both use column names read from string resources through
 * InstaPokerActivity.instance. That instance must exist before this class is first used, because
 * the static columns array reads it when the class loads. toPackHand and fromHand copy the same
 * fields to and from a PackHand.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;

public class HandMenuEntry {
    public static final String TAG = "IP-HandMenuEntry";

    String imagePath;

    @Expose
    @SerializedName("state")
    PackHand.HandState handState;

    @Expose
    @SerializedName("maxScore")
    Integer maxScoreValue;

    @Expose
    @SerializedName("score")
    Integer scoreValue;

    @Expose
    @SerializedName("bestScore")
    Integer bestScoreValue;

    @Expose
    @SerializedName("playerCards")
    String[] playerCardValues;

    /**
     * These defaults remain only until fromCursor or fromHand runs. Both overwrite them, with null
     * if the source holds null.
     */
    @Expose
    @SerializedName("packid")
    String packIdentifier = "undefined";

    @Expose
    @SerializedName("handid")
    String handIdentifier = "undefined";

    @Expose
    @SerializedName("name")
    String handName = "no-name";

    // Pack Hand Column Names (Used by database)
    public static String[] columns = new String[] {
        InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_name),
        InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_pack_id),
        InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_image),
        InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_id),
        InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_player_left_card),
        InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_player_right_card),
        InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_score),
        InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_state),
        InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_best_score),
        InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_max_score)
    };

    public HandMenuEntry(){}

    /**
     * Finds each column by its resource-defined name, not by position, so the query's column order
     * does not matter. Every name must still be in the cursor's projection, which the columns
     * array lists in full, and the cursor must already be on a row. State is read as an int and
     * mapped through setState(Integer). The two card columns become a two-element array, left card
     * first.
     */
    public static HandMenuEntry fromCursor(Cursor c){
        HandMenuEntry hme = new HandMenuEntry();
        hme.setName(c.getString(c.getColumnIndex(
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_name))));
        hme.setImage(c.getString(c.getColumnIndex(
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_image))));
        hme.setPackId(c.getString(c.getColumnIndex(
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_pack_id))));
        hme.setHandId(c.getString(c.getColumnIndex(
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_id))));
        hme.setState(c.getInt(c.getColumnIndex(
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_state))));
        hme.setScore(c.getInt(c.getColumnIndex(
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_score))));
        hme.setBestScore(c.getInt(c.getColumnIndex(
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_best_score))));
        hme.setMaxScore(c.getInt(c.getColumnIndex(
                InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_max_score))));
        hme.setPlayerCards(new String[] {
                c.getString(c.getColumnIndex(
                        InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_player_left_card))),
                c.getString(c.getColumnIndex(
                        InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_player_right_card)))
        });
        return hme;
    }

    public String getImage() {
        return imagePath;
    }

    public void setImage(String imagePath) {
        this.imagePath = imagePath;
    }

    public Integer getMaxScore() {
        return maxScoreValue;
    }

    public void setMaxScore(Integer score) {
        this.maxScoreValue = score;
    }

    public PackHand.HandState getState() {
        return this.handState;
    }

    public void setState(PackHand.HandState handState) {
        this.handState = handState;
    }

    /**
     * Maps a stored ordinal back to the enum, so 0 gives the first HandState constant. Reordering
     * or inserting HandState constants changes what stored rows mean. A value outside values()
     * throws ArrayIndexOutOfBoundsException, and a null throws when it is unboxed.
     */
    public void setState(Integer handState){
        this.handState = PackHand.HandState.values()[handState];
    }

    /**
     * The inverse of setState(Integer). handState must be non-null.
     */
    public int getStateAsInteger(){
        return this.handState.ordinal();
    }

    public Integer getScore() {
        return scoreValue;
    }

    public void setScore(Integer score) {
        this.scoreValue = score;
    }

    public Integer getBestScore() {
        return bestScoreValue;
    }

    public void setBestScore(Integer score) {
        this.bestScoreValue = score;
    }

    public String getPackId() {
        return packIdentifier;
    }

    public void setPackId(String packIdentifier) {
        this.packIdentifier = packIdentifier;
    }

    public String getHandId() {
        return handIdentifier;
    }

    public void setHandId(String handIdentifier) {
        this.handIdentifier = handIdentifier;
    }

    public String getName() {
        return handName;
    }

    public void setName(String handName) { this.handName = handName; }

    public String[] getPlayerCards() {
        return playerCardValues;
    }

    public void setPlayerCards(String[] playerCards) {
        this.playerCardValues = playerCards;
    }

    /**
     * Copies the same nine fields that fromHand reads back, so a round trip through PackHand keeps
     * all of them.
     */
    public PackHand toPackHand(){
        PackHand hand = new PackHand();
        hand.setMaxScore(getMaxScore());
        hand.setScore(getScore());
        hand.setBestScore(getBestScore());
        hand.setPackID(getPackId());
        hand.setId(getHandId());
        hand.setName(getName());
        hand.setImage(getImage());
        hand.setState(getState());
        hand.setPlayerCards(getPlayerCards());
        return hand;
    }

    public void fromHand(PackHand ph){
         packIdentifier = ph.getPackID();
         handIdentifier = ph.getId();
         handName = ph.getName();
         handState = ph.getState();
         scoreValue = ph.getScore();
         imagePath = ph.getImage();
         maxScoreValue = ph.getMaxScore();
         bestScoreValue = ph.getBestScore();
         playerCardValues = ph.getPlayerCards();
     }

    /**
     * Stores the given value as the score, raises bestScore when it was lower, and marks the hand
     * HAND_COMPLETED. With best 40 and a new value of 70, best becomes 70; with best 90 it stays
     * 90. Neither the argument nor bestScore may be null, because the comparison unboxes both.
     */
    public void completeHand(Integer maxScore){
        setScore(maxScore);
        if (getBestScore() < getScore()){
            setBestScore(maxScore);
        }
        setState(PackHand.HandState.HAND_COMPLETED);
    }

    /**
     * Writes all ten columns, storing state as its ordinal and the player cards from the first two
     * array slots, so playerCardValues needs at least two entries. If an IllegalStateException is
     * raised while building, the partial values are dropped and null is returned, which callers
     * must handle.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        try {
            values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_id), getHandId());
            values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_state), handState.ordinal());
            values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_score), getScore());
            values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_best_score), getBestScore());
            values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_max_score), getMaxScore());
            values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_image), getImage());
            values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_pack_id), getPackId());
            values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_name), getName());
            values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_player_left_card), getPlayerCards()[0]);
            values.put(InstaPokerActivity.instance.getString(R.string.database_pack_hand_column_player_right_card), getPlayerCards()[1]);
        } catch (IllegalStateException e){
            values = null;
        }
        return values;
    }
}
